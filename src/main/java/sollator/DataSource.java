/*
 * A RecyclerView adapter whose four adapter callbacks each forward straight to a native method
 * bound at registration. Item count, view types, holder creation and binding are therefore all
 * decided on the managed side. RecyclerView reads the count and each position's view type, creates
 * holders per view type and binds them per position. The constructors only activate the managed
 * peer.
 */
package sollator;

public class DataSource
	extends android.support.v7.widget.RecyclerView.Adapter
	implements
		mono.android.IGCUserPeer
{
/** @hide */
	public static final String __md_methods = 
		"n_getItemViewType:(I)I:GetGetItemViewType_IHandler\n" +
		"n_onCreateViewHolder:(Landroid/view/ViewGroup;I)Landroid/support/v7/widget/RecyclerView$ViewHolder;:GetOnCreateViewHolder_Landroid_view_ViewGroup_IHandler\n" +
		"n_onBindViewHolder:(Landroid/support/v7/widget/RecyclerView$ViewHolder;I)V:GetOnBindViewHolder_Landroid_support_v7_widget_RecyclerView_ViewHolder_IHandler\n" +
		"n_getItemCount:()I:GetGetItemCountHandler\n" +
		"";
	private java.util.ArrayList refList;
	static {
		mono.android.Runtime.register ("TIMBimbo.Droid.CustomRenderers.DataSource, TIMBimbo.Droid", DataSource.class, __md_methods);
	}


	public DataSource ()
	{
		super ();
		// The empty signature string matches the constructor with no arguments, so the managed
		// default constructor is activated.
		if (DataSource.class == DataSource.class)
			mono.android.TypeManager.Activate ("TIMBimbo.Droid.CustomRenderers.DataSource, TIMBimbo.Droid", "", this, new java.lang.Object[] {  });
	}


	public DataSource (sollator.ContentGridViewRenderer renderer)
	{
		super ();
		// Passes the renderer on to the managed constructor that takes a ContentGridViewRenderer;
		// the Java object keeps no field for it.
		if (DataSource.class == DataSource.class)
			mono.android.TypeManager.Activate ("TIMBimbo.Droid.CustomRenderers.DataSource, TIMBimbo.Droid", "TIMBimbo.Droid.CustomRenderers.ContentGridViewRenderer, TIMBimbo.Droid", this, new java.lang.Object[] { renderer });
	}


	@Override
	public int getItemViewType (int position)
	{
		return n_getItemViewType (position);
	}

	private native int n_getItemViewType (int position);


	@Override
	public android.support.v7.widget.RecyclerView.ViewHolder onCreateViewHolder (android.view.ViewGroup parent, int viewType)
	{
		// The returned holder comes from managed code unchanged; this method adds no check or
		// caching.
		return n_onCreateViewHolder (parent, viewType);
	}

	private native android.support.v7.widget.RecyclerView.ViewHolder n_onCreateViewHolder (android.view.ViewGroup parent, int viewType);


	@Override
	public void onBindViewHolder (android.support.v7.widget.RecyclerView.ViewHolder holder, int position)
	{
		n_onBindViewHolder (holder, position);
	}

	private native void n_onBindViewHolder (android.support.v7.widget.RecyclerView.ViewHolder holder, int position);


	@Override
	public int getItemCount ()
	{
		// Whatever the managed side reports bounds the positions that RecyclerView later passes to
		// getItemViewType and onBindViewHolder.
		return n_getItemCount ();
	}

	private native int n_getItemCount ();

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
