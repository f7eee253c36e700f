/*
 * Links this Java view class to a managed renderer object through the mono.android runtime. The
 * static block registers the class when it loads. Each constructor runs the matching parent
 * constructor and then has TypeManager activate the managed instance with the same arguments. The
 * reference list keeps objects attached from the managed side reachable from Java.
 */
package sollator;

public class CoverflowRenderer
	extends crc643f46942d9dd1fff9.ViewRenderer
	implements
		mono.android.IGCUserPeer
{
/** @hide */
	public static final String __md_methods = 
		"";
	/**
	 * Created on the first added reference and reused after clearing, so it stays null for a peer
	 * that never receives one.
	 */
	private java.util.ArrayList refList;
	static {
		mono.android.Runtime.register ("TIMBimbo.Droid.CustomRenderers.CoverflowRenderer, TIMBimbo.Droid", CoverflowRenderer.class, __md_methods);
	}


	public CoverflowRenderer (android.content.Context context, android.util.AttributeSet attrs, int defStyle)
	{
		super (context, attrs, defStyle);
		// The second argument lists the managed parameter types in argument order, separated by
		// colons: Context, IAttributeSet, then Int32 for defStyle.
		if (CoverflowRenderer.class == CoverflowRenderer.class)
			mono.android.TypeManager.Activate ("TIMBimbo.Droid.CustomRenderers.CoverflowRenderer, TIMBimbo.Droid", "Android.Content.Context, Mono.Android:Android.Util.IAttributeSet, Mono.Android:System.Int32, mscorlib", this, new java.lang.Object[] { context, attrs, defStyle });
	}


	public CoverflowRenderer (android.content.Context context, android.util.AttributeSet attrs)
	{
		super (context, attrs);
		if (CoverflowRenderer.class == CoverflowRenderer.class)
			mono.android.TypeManager.Activate ("TIMBimbo.Droid.CustomRenderers.CoverflowRenderer, TIMBimbo.Droid", "Android.Content.Context, Mono.Android:Android.Util.IAttributeSet, Mono.Android", this, new java.lang.Object[] { context, attrs });
	}


	public CoverflowRenderer (android.content.Context context)
	{
		super (context);
		if (CoverflowRenderer.class == CoverflowRenderer.class)
			mono.android.TypeManager.Activate ("TIMBimbo.Droid.CustomRenderers.CoverflowRenderer, TIMBimbo.Droid", "Android.Content.Context, Mono.Android", this, new java.lang.Object[] { context });
	}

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
