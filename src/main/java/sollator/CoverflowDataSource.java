/*
 * Supplies a RecyclerView's items through a managed peer, with each of the four adapter callbacks
 * forwarding to a native method and returning its result. Item count, view types, holder creation
 * and binding are therefore all decided in managed code. RecyclerView asks for the count, then for
 * a position's view type, creates a holder for that type when none can be reused, and binds it to
 * the position.
 */
package sollator;

public class CoverflowDataSource
	extends android.support.v7.widget.RecyclerView.Adapter
	implements
		mono.android.IGCUserPeer
{
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_getItemViewType:(I)I:GetGetItemViewType_IHandler\n" +
			"n_onCreateViewHolder:(Landroid/view/ViewGroup;I)Landroid/support/v7/widget/RecyclerView$ViewHolder;:GetOnCreateViewHolder_Landroid_view_ViewGroup_IHandler\n" +
			"n_onBindViewHolder:(Landroid/support/v7/widget/RecyclerView$ViewHolder;I)V:GetOnBindViewHolder_Landroid_support_v7_widget_RecyclerView_ViewHolder_IHandler\n" +
			"n_getItemCount:()I:GetGetItemCountHandler\n" +
			"";
		mono.android.Runtime.register ("TIMBimbo.Droid.CustomRenderers.CoverflowDataSource, TIMBimbo.Droid", CoverflowDataSource.class, __md_methods);
	}


	public CoverflowDataSource ()
	{
		super ();
		if (CoverflowDataSource.class == CoverflowDataSource.class)
			mono.android.TypeManager.Activate ("TIMBimbo.Droid.CustomRenderers.CoverflowDataSource, TIMBimbo.Droid", "", this, new java.lang.Object[] {  });
	}


	public CoverflowDataSource (sollator.CoverflowGridViewRenderer renderer)
	{
		super ();
		if (CoverflowDataSource.class == CoverflowDataSource.class)
			mono.android.TypeManager.Activate ("TIMBimbo.Droid.CustomRenderers.CoverflowDataSource, TIMBimbo.Droid", "TIMBimbo.Droid.CustomRenderers.CoverflowGridViewRenderer, TIMBimbo.Droid", this, new java.lang.Object[] { renderer });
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
		// viewType is a value earlier returned by getItemViewType, so both native methods must
		// agree on the type numbering.
		return n_onCreateViewHolder (parent, viewType);
	}

	private native android.support.v7.widget.RecyclerView.ViewHolder n_onCreateViewHolder (android.view.ViewGroup parent, int viewType);


	@Override
	public void onBindViewHolder (android.support.v7.widget.RecyclerView.ViewHolder holder, int position)
	{
		// position ranges from 0 to getItemCount() - 1; with a count of 3, positions 0, 1 and 2
		// are bound.
		n_onBindViewHolder (holder, position);
	}

	private native void n_onBindViewHolder (android.support.v7.widget.RecyclerView.ViewHolder holder, int position);


	@Override
	public int getItemCount ()
	{
		return n_getItemCount ();
	}

	private native int n_getItemCount ();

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
