/*
 * Wraps a RecyclerView item view in a holder and activates its managed peer with that same view
 * right after the superclass stores it, keeping a lazily created list of Java objects the peer
 * needs held.
 */
package sollator;

public class ContentTileViewHolder
	extends android.support.v7.widget.RecyclerView.ViewHolder
	implements
		mono.android.IGCUserPeer
{
	public static final String __md_methods;
	static {
		__md_methods = 
			"";
		// No methods are listed, so nothing here calls into native code after construction.
		mono.android.Runtime.register ("TIMBimbo.Droid.CustomRenderers.ContentTileViewHolder, TIMBimbo.Droid", ContentTileViewHolder.class, __md_methods);
	}


	public ContentTileViewHolder (android.view.View itemView)
	{
		super (itemView);
		if (ContentTileViewHolder.class == ContentTileViewHolder.class)
			mono.android.TypeManager.Activate ("TIMBimbo.Droid.CustomRenderers.ContentTileViewHolder, TIMBimbo.Droid", "Android.Views.View, Mono.Android", this, new java.lang.Object[] { itemView });
	}

	private java.util.ArrayList refList;
	@Override
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	@Override
	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
