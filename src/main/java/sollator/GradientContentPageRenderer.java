/*
 * A page renderer that hands drawing of its contents to managed code. dispatchDraw is overridden
 * and passes the canvas to a native method registered from __md_methods. The constructors activate
 * the managed peer after the parent constructor, and the reference list keeps managed-attached
 * objects reachable.
 */
package sollator;

public class GradientContentPageRenderer
	extends crc643f46942d9dd1fff9.PageRenderer
	implements
		mono.android.IGCUserPeer
{
/** @hide */
	public static final String __md_methods = 
		"n_dispatchDraw:(Landroid/graphics/Canvas;)V:GetDispatchDraw_Landroid_graphics_Canvas_Handler\n" +
		"";
	private java.util.ArrayList refList;
	static {
		mono.android.Runtime.register ("TIMBimbo.Droid.CustomRenderers.GradientContentPageRenderer, TIMBimbo.Droid", GradientContentPageRenderer.class, __md_methods);
	}


	public GradientContentPageRenderer (android.content.Context context, android.util.AttributeSet attrs, int defStyle)
	{
		super (context, attrs, defStyle);
		// Activation follows the parent constructor, so the native dispatchDraw callback has a
		// managed instance to reach once drawing begins.
		if (GradientContentPageRenderer.class == GradientContentPageRenderer.class)
			mono.android.TypeManager.Activate ("TIMBimbo.Droid.CustomRenderers.GradientContentPageRenderer, TIMBimbo.Droid", "Android.Content.Context, Mono.Android:Android.Util.IAttributeSet, Mono.Android:System.Int32, mscorlib", this, new java.lang.Object[] { context, attrs, defStyle });
	}


	public GradientContentPageRenderer (android.content.Context context, android.util.AttributeSet attrs)
	{
		super (context, attrs);
		if (GradientContentPageRenderer.class == GradientContentPageRenderer.class)
			mono.android.TypeManager.Activate ("TIMBimbo.Droid.CustomRenderers.GradientContentPageRenderer, TIMBimbo.Droid", "Android.Content.Context, Mono.Android:Android.Util.IAttributeSet, Mono.Android", this, new java.lang.Object[] { context, attrs });
	}


	public GradientContentPageRenderer (android.content.Context context)
	{
		super (context);
		if (GradientContentPageRenderer.class == GradientContentPageRenderer.class)
			mono.android.TypeManager.Activate ("TIMBimbo.Droid.CustomRenderers.GradientContentPageRenderer, TIMBimbo.Droid", "Android.Content.Context, Mono.Android", this, new java.lang.Object[] { context });
	}


	@Override
	public void dispatchDraw (android.graphics.Canvas canvas)
	{
		// This override does not call super itself, so child views are drawn only if the managed
		// handler does so.
		n_dispatchDraw (canvas);
	}

	private native void n_dispatchDraw (android.graphics.Canvas canvas);

	@Override
	public void monodroidAddReference (java.lang.Object obj)
	{
		// Lazily allocated; it keeps every added object reachable until monodroidClearReferences
		// runs.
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
