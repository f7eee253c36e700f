/*
 * A plain ViewGroup container whose layout pass is delegated to managed code. In the managed type
 * name a plus sign joins the outer and nested type, while the Java class name uses an underscore.
 * onLayout passes its bounds to a registered native method. The constructors activate the managed
 * peer, and a list pins objects that the managed side adds.
 */
package sollator;

public class GridViewCellRenderer_GridViewCellContainer
	extends android.view.ViewGroup
	implements
		mono.android.IGCUserPeer
{
/** @hide */
	public static final String __md_methods = 
		"n_onLayout:(ZIIII)V:GetOnLayout_ZIIIIHandler\n" +
		"";
	private java.util.ArrayList refList;
	static {
		mono.android.Runtime.register ("TIMBimbo.Droid.CustomRenderers.GridViewCellRenderer+GridViewCellContainer, TIMBimbo.Droid", GridViewCellRenderer_GridViewCellContainer.class, __md_methods);
	}


	public GridViewCellRenderer_GridViewCellContainer (android.content.Context context)
	{
		super (context);
		// The managed name passed here must match the registered one exactly, including the plus
		// sign for the nested type.
		if (GridViewCellRenderer_GridViewCellContainer.class == GridViewCellRenderer_GridViewCellContainer.class)
			mono.android.TypeManager.Activate ("TIMBimbo.Droid.CustomRenderers.GridViewCellRenderer+GridViewCellContainer, TIMBimbo.Droid", "Android.Content.Context, Mono.Android", this, new java.lang.Object[] { context });
	}


	public GridViewCellRenderer_GridViewCellContainer (android.content.Context context, android.util.AttributeSet attrs)
	{
		super (context, attrs);
		if (GridViewCellRenderer_GridViewCellContainer.class == GridViewCellRenderer_GridViewCellContainer.class)
			mono.android.TypeManager.Activate ("TIMBimbo.Droid.CustomRenderers.GridViewCellRenderer+GridViewCellContainer, TIMBimbo.Droid", "Android.Content.Context, Mono.Android:Android.Util.IAttributeSet, Mono.Android", this, new java.lang.Object[] { context, attrs });
	}


	public GridViewCellRenderer_GridViewCellContainer (android.content.Context context, android.util.AttributeSet attrs, int defStyle)
	{
		super (context, attrs, defStyle);
		// The three-argument signature ends with Int32 from mscorlib, matching the defStyle int in
		// the object array.
		if (GridViewCellRenderer_GridViewCellContainer.class == GridViewCellRenderer_GridViewCellContainer.class)
			mono.android.TypeManager.Activate ("TIMBimbo.Droid.CustomRenderers.GridViewCellRenderer+GridViewCellContainer, TIMBimbo.Droid", "Android.Content.Context, Mono.Android:Android.Util.IAttributeSet, Mono.Android:System.Int32, mscorlib", this, new java.lang.Object[] { context, attrs, defStyle });
	}


	@Override
	public void onLayout (boolean changed, int left, int top, int right, int bottom)
	{
		// ViewGroup declares onLayout abstract, so this class needs the override to be concrete.
		// The four edges are relative to the parent; with left 20 and right 300 a child gets 280
		// pixels of width.
		n_onLayout (changed, left, top, right, bottom);
	}

	private native void n_onLayout (boolean changed, int left, int top, int right, int bottom);

	@Override
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		// Appended in arrival order; the list grows until cleared.
		refList.add (obj);
	}

	@Override
	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
