/*
 * Links a button renderer subclass to a managed type and adds no callbacks of its own.
 * Registration lists no methods, and each of the three view constructors calls the superclass,
 * then activates the managed peer with the same arguments; the reference list holds Java objects
 * the peer needs kept alive.
 */
package sollator;

public class CircleButtonRenderer
	extends crc643f46942d9dd1fff9.ButtonRenderer
	implements
		mono.android.IGCUserPeer
{
	public static final String __md_methods;
	static {
		// An empty list routes no Java method to native code here, so every call lands on
		// inherited methods.
		__md_methods = 
			"";
		mono.android.Runtime.register ("TIMBimbo.Droid.CustomRenderers.CircleButtonRenderer, TIMBimbo.Droid", CircleButtonRenderer.class, __md_methods);
	}


	public CircleButtonRenderer (android.content.Context context, android.util.AttributeSet attrs, int defStyle)
	{
		super (context, attrs, defStyle);
		if (CircleButtonRenderer.class == CircleButtonRenderer.class)
			mono.android.TypeManager.Activate ("TIMBimbo.Droid.CustomRenderers.CircleButtonRenderer, TIMBimbo.Droid", "Android.Content.Context, Mono.Android:Android.Util.IAttributeSet, Mono.Android:System.Int32, mscorlib", this, new java.lang.Object[] { context, attrs, defStyle });
	}


	public CircleButtonRenderer (android.content.Context context, android.util.AttributeSet attrs)
	{
		super (context, attrs);
		if (CircleButtonRenderer.class == CircleButtonRenderer.class)
			mono.android.TypeManager.Activate ("TIMBimbo.Droid.CustomRenderers.CircleButtonRenderer, TIMBimbo.Droid", "Android.Content.Context, Mono.Android:Android.Util.IAttributeSet, Mono.Android", this, new java.lang.Object[] { context, attrs });
	}


	public CircleButtonRenderer (android.content.Context context)
	{
		super (context);
		if (CircleButtonRenderer.class == CircleButtonRenderer.class)
			mono.android.TypeManager.Activate ("TIMBimbo.Droid.CustomRenderers.CircleButtonRenderer, TIMBimbo.Droid", "Android.Content.Context, Mono.Android", this, new java.lang.Object[] { context });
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
