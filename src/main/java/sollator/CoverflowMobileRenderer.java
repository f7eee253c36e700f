/*
 * Associates a view renderer subclass with a managed peer but intercepts no callbacks: the
 * registration string is empty, so the view's work is handled by inherited methods. The three
 * constructors differ only in how many arguments they pass on to both the superclass and the
 * managed constructor.
 */
package sollator;

public class CoverflowMobileRenderer
	extends crc643f46942d9dd1fff9.ViewRenderer
	implements
		mono.android.IGCUserPeer
{
	public static final String __md_methods;
	static {
		__md_methods = 
			"";
		mono.android.Runtime.register ("TIMBimbo.Droid.CustomRenderers.CoverflowMobileRenderer, TIMBimbo.Droid", CoverflowMobileRenderer.class, __md_methods);
	}


	public CoverflowMobileRenderer (android.content.Context context, android.util.AttributeSet attrs, int defStyle)
	{
		super (context, attrs, defStyle);
		if (CoverflowMobileRenderer.class == CoverflowMobileRenderer.class)
			mono.android.TypeManager.Activate ("TIMBimbo.Droid.CustomRenderers.CoverflowMobileRenderer, TIMBimbo.Droid", "Android.Content.Context, Mono.Android:Android.Util.IAttributeSet, Mono.Android:System.Int32, mscorlib", this, new java.lang.Object[] { context, attrs, defStyle });
	}


	public CoverflowMobileRenderer (android.content.Context context, android.util.AttributeSet attrs)
	{
		super (context, attrs);
		if (CoverflowMobileRenderer.class == CoverflowMobileRenderer.class)
			mono.android.TypeManager.Activate ("TIMBimbo.Droid.CustomRenderers.CoverflowMobileRenderer, TIMBimbo.Droid", "Android.Content.Context, Mono.Android:Android.Util.IAttributeSet, Mono.Android", this, new java.lang.Object[] { context, attrs });
	}


	public CoverflowMobileRenderer (android.content.Context context)
	{
		super (context);
		if (CoverflowMobileRenderer.class == CoverflowMobileRenderer.class)
			mono.android.TypeManager.Activate ("TIMBimbo.Droid.CustomRenderers.CoverflowMobileRenderer, TIMBimbo.Droid", "Android.Content.Context, Mono.Android", this, new java.lang.Object[] { context });
	}

	private java.util.ArrayList refList;
	@Override
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		// Adding the same object twice stores it twice; a clear drops every entry at once.
		refList.add (obj);
	}

	@Override
	public void monodroidClearReferences ()
	{
		// Only empties the list; the list object itself stays for reuse.
		if (refList != null)
			refList.clear ();
	}
}
