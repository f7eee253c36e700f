/*
 * Binds a frame renderer subclass to a managed renderer without overriding any Java method. The
 * static block registers the class, each of the three constructors forwards to its parent and then
 * activates the managed peer with identical arguments, and the reference list keeps
 * managed-attached objects alive.
 */
package sollator;

public class CustomFrameRenderer
	extends crc643f46942d9dd1fff9.FrameRenderer
	implements
		mono.android.IGCUserPeer
{
/** @hide */
	public static final String __md_methods = 
		"";
	/**
	 * Per-instance and unsynchronized; it stays null until monodroidAddReference is first called.
	 */
	private java.util.ArrayList refList;
	static {
		mono.android.Runtime.register ("TIMBimbo.Droid.CustomRenderers.CustomFrameRenderer, TIMBimbo.Droid", CustomFrameRenderer.class, __md_methods);
	}


	public CustomFrameRenderer (android.content.Context context, android.util.AttributeSet attrs, int defStyle)
	{
		super (context, attrs, defStyle);
		if (CustomFrameRenderer.class == CustomFrameRenderer.class)
			mono.android.TypeManager.Activate ("TIMBimbo.Droid.CustomRenderers.CustomFrameRenderer, TIMBimbo.Droid", "Android.Content.Context, Mono.Android:Android.Util.IAttributeSet, Mono.Android:System.Int32, mscorlib", this, new java.lang.Object[] { context, attrs, defStyle });
	}


	public CustomFrameRenderer (android.content.Context context, android.util.AttributeSet attrs)
	{
		super (context, attrs);
		if (CustomFrameRenderer.class == CustomFrameRenderer.class)
			mono.android.TypeManager.Activate ("TIMBimbo.Droid.CustomRenderers.CustomFrameRenderer, TIMBimbo.Droid", "Android.Content.Context, Mono.Android:Android.Util.IAttributeSet, Mono.Android", this, new java.lang.Object[] { context, attrs });
	}


	public CustomFrameRenderer (android.content.Context context)
	{
		super (context);
		// The single-argument form names only Context in its signature, so the managed constructor
		// taking just a Context is the one activated.
		if (CustomFrameRenderer.class == CustomFrameRenderer.class)
			mono.android.TypeManager.Activate ("TIMBimbo.Droid.CustomRenderers.CustomFrameRenderer, TIMBimbo.Droid", "Android.Content.Context, Mono.Android", this, new java.lang.Object[] { context });
	}

	@Override
	public void monodroidAddReference (java.lang.Object obj)
	{
		// Lazy creation means a renderer that never receives a reference carries no list at all.
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	@Override
	public void monodroidClearReferences ()
	{
		// The null check lets clearing run safely before any reference has been added.
		if (refList != null)
			refList.clear ();
	}
}
