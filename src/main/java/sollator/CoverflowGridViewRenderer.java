/*
 * Gives a generic view renderer subclass a managed peer and lets that peer react to resizing. The
 * static block registers n_onSizeChanged for the managed type, and every constructor activates the
 * peer once the superclass exists. The same object can be handed to a CoverflowDataSource
 * constructor, which passes it to its own peer.
 */
package sollator;

public class CoverflowGridViewRenderer
	extends crc643f46942d9dd1fff9.ViewRenderer_2
	implements
		mono.android.IGCUserPeer
{
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onSizeChanged:(IIII)V:GetOnSizeChanged_IIIIHandler\n" +
			"";
		mono.android.Runtime.register ("TIMBimbo.Droid.CustomRenderers.CoverflowGridViewRenderer, TIMBimbo.Droid", CoverflowGridViewRenderer.class, __md_methods);
	}


	public CoverflowGridViewRenderer (android.content.Context context, android.util.AttributeSet attrs, int defStyle)
	{
		super (context, attrs, defStyle);
		if (CoverflowGridViewRenderer.class == CoverflowGridViewRenderer.class)
			mono.android.TypeManager.Activate ("TIMBimbo.Droid.CustomRenderers.CoverflowGridViewRenderer, TIMBimbo.Droid", "Android.Content.Context, Mono.Android:Android.Util.IAttributeSet, Mono.Android:System.Int32, mscorlib", this, new java.lang.Object[] { context, attrs, defStyle });
	}


	public CoverflowGridViewRenderer (android.content.Context context, android.util.AttributeSet attrs)
	{
		super (context, attrs);
		if (CoverflowGridViewRenderer.class == CoverflowGridViewRenderer.class)
			mono.android.TypeManager.Activate ("TIMBimbo.Droid.CustomRenderers.CoverflowGridViewRenderer, TIMBimbo.Droid", "Android.Content.Context, Mono.Android:Android.Util.IAttributeSet, Mono.Android", this, new java.lang.Object[] { context, attrs });
	}


	public CoverflowGridViewRenderer (android.content.Context context)
	{
		super (context);
		if (CoverflowGridViewRenderer.class == CoverflowGridViewRenderer.class)
			mono.android.TypeManager.Activate ("TIMBimbo.Droid.CustomRenderers.CoverflowGridViewRenderer, TIMBimbo.Droid", "Android.Content.Context, Mono.Android", this, new java.lang.Object[] { context });
	}


	@Override
	public void onSizeChanged (int width, int height, int oldWidth, int oldHeight)
	{
		// A width change from 0 to 400 px arrives here as width 400 and oldWidth 0; nothing is
		// compared or filtered before the native call.
		n_onSizeChanged (width, height, oldWidth, oldHeight);
	}

	private native void n_onSizeChanged (int width, int height, int oldWidth, int oldHeight);

	private java.util.ArrayList refList;
	@Override
	public void monodroidAddReference (java.lang.Object obj)
	{
		// Because the list is created lazily, a renderer that is never asked to hold a reference
		// never allocates one.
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
