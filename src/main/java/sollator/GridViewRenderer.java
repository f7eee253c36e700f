/*
 * A renderer that routes configuration changes to managed code. onConfigurationChanged passes the
 * new Configuration to a native method registered when the class loads. Each constructor activates
 * the managed peer after its parent runs, and the reference list pins objects added from the
 * managed side.
 */
package sollator;

public class GridViewRenderer
	extends crc643f46942d9dd1fff9.ViewRenderer_2
	implements
		mono.android.IGCUserPeer
{
/** @hide */
	public static final String __md_methods = 
		"n_onConfigurationChanged:(Landroid/content/res/Configuration;)V:GetOnConfigurationChanged_Landroid_content_res_Configuration_Handler\n" +
		"";
	private java.util.ArrayList refList;
	static {
		mono.android.Runtime.register ("TIMBimbo.Droid.CustomRenderers.GridViewRenderer, TIMBimbo.Droid", GridViewRenderer.class, __md_methods);
	}


	public GridViewRenderer (android.content.Context context, android.util.AttributeSet attrs, int defStyle)
	{
		super (context, attrs, defStyle);
		// Three arguments go to Activate, with Context, IAttributeSet and Int32 listed in that
		// order to match the array.
		if (GridViewRenderer.class == GridViewRenderer.class)
			mono.android.TypeManager.Activate ("TIMBimbo.Droid.CustomRenderers.GridViewRenderer, TIMBimbo.Droid", "Android.Content.Context, Mono.Android:Android.Util.IAttributeSet, Mono.Android:System.Int32, mscorlib", this, new java.lang.Object[] { context, attrs, defStyle });
	}


	public GridViewRenderer (android.content.Context context, android.util.AttributeSet attrs)
	{
		super (context, attrs);
		if (GridViewRenderer.class == GridViewRenderer.class)
			mono.android.TypeManager.Activate ("TIMBimbo.Droid.CustomRenderers.GridViewRenderer, TIMBimbo.Droid", "Android.Content.Context, Mono.Android:Android.Util.IAttributeSet, Mono.Android", this, new java.lang.Object[] { context, attrs });
	}


	public GridViewRenderer (android.content.Context context)
	{
		super (context);
		if (GridViewRenderer.class == GridViewRenderer.class)
			mono.android.TypeManager.Activate ("TIMBimbo.Droid.CustomRenderers.GridViewRenderer, TIMBimbo.Droid", "Android.Content.Context, Mono.Android", this, new java.lang.Object[] { context });
	}


	@Override
	public void onConfigurationChanged (android.content.res.Configuration newConfig)
	{
		// No super call is made here, so the parent's own configuration handling runs only if the
		// managed handler invokes it.
		n_onConfigurationChanged (newConfig);
	}

	private native void n_onConfigurationChanged (android.content.res.Configuration newConfig);

	@Override
	public void monodroidAddReference (java.lang.Object obj)
	{
		// Created on first use and kept after clearing, so later additions reuse the same list.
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
