/*
 * Backs a generic view renderer subclass with a managed peer; size changes are the only callback
 * it intercepts and sends to native code. Class loading registers that method, and each
 * constructor builds the superclass before activating the peer with identical arguments. The
 * reference list retains Java objects for the peer.
 */
package sollator;

public class ContentSearchGridViewRenderer
	extends crc643f46942d9dd1fff9.ViewRenderer_2
	implements
		mono.android.IGCUserPeer
{
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onSizeChanged:(IIII)V:GetOnSizeChanged_IIIIHandler\n" +
			"";
		// Registration keys on the managed type's assembly-qualified name, so renaming the managed
		// type or its assembly without updating this string breaks the binding of n_onSizeChanged.
		mono.android.Runtime.register ("TIMBimbo.Droid.CustomRenderers.ContentSearchGridViewRenderer, TIMBimbo.Droid", ContentSearchGridViewRenderer.class, __md_methods);
	}


	public ContentSearchGridViewRenderer (android.content.Context context, android.util.AttributeSet attrs, int defStyle)
	{
		super (context, attrs, defStyle);
		// Activate follows super because Java runs the superclass constructor first; the peer is
		// then attached to this object with context, attrs and defStyle.
		if (ContentSearchGridViewRenderer.class == ContentSearchGridViewRenderer.class)
			mono.android.TypeManager.Activate ("TIMBimbo.Droid.CustomRenderers.ContentSearchGridViewRenderer, TIMBimbo.Droid", "Android.Content.Context, Mono.Android:Android.Util.IAttributeSet, Mono.Android:System.Int32, mscorlib", this, new java.lang.Object[] { context, attrs, defStyle });
	}


	public ContentSearchGridViewRenderer (android.content.Context context, android.util.AttributeSet attrs)
	{
		super (context, attrs);
		if (ContentSearchGridViewRenderer.class == ContentSearchGridViewRenderer.class)
			mono.android.TypeManager.Activate ("TIMBimbo.Droid.CustomRenderers.ContentSearchGridViewRenderer, TIMBimbo.Droid", "Android.Content.Context, Mono.Android:Android.Util.IAttributeSet, Mono.Android", this, new java.lang.Object[] { context, attrs });
	}


	public ContentSearchGridViewRenderer (android.content.Context context)
	{
		super (context);
		if (ContentSearchGridViewRenderer.class == ContentSearchGridViewRenderer.class)
			mono.android.TypeManager.Activate ("TIMBimbo.Droid.CustomRenderers.ContentSearchGridViewRenderer, TIMBimbo.Droid", "Android.Content.Context, Mono.Android", this, new java.lang.Object[] { context });
	}


	@Override
	public void onSizeChanged (int width, int height, int oldWidth, int oldHeight)
	{
		// When the view has just been added, Android passes 0 for the old width and height, and
		// the native side receives those zeros as is.
		n_onSizeChanged (width, height, oldWidth, oldHeight);
	}

	private native void n_onSizeChanged (int width, int height, int oldWidth, int oldHeight);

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
