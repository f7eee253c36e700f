/*
 * Pairs a switch renderer subclass with a managed object and overrides no Java method. Loading the
 * class registers it. Each constructor calls the parent and then activates the managed peer with
 * the same arguments in the same order. Added references are pinned in a list until cleared.
 */
package sollator;

public class CustomSwitchRenderer
	extends crc643f46942d9dd1fff9.SwitchRenderer
	implements
		mono.android.IGCUserPeer
{
/** @hide */
	public static final String __md_methods = 
		"";
	/**
	 * Keeps objects reachable from Java for as long as this renderer is reachable, or until the
	 * list is cleared.
	 */
	private java.util.ArrayList refList;
	static {
		mono.android.Runtime.register ("TIMBimbo.Droid.CustomRenderers.CustomSwitchRenderer, TIMBimbo.Droid", CustomSwitchRenderer.class, __md_methods);
	}


	public CustomSwitchRenderer (android.content.Context context, android.util.AttributeSet attrs, int defStyle)
	{
		super (context, attrs, defStyle);
		// The signature string and the object array must agree in count and order; here both have
		// three items: context, attrs and defStyle.
		if (CustomSwitchRenderer.class == CustomSwitchRenderer.class)
			mono.android.TypeManager.Activate ("TIMBimbo.Droid.CustomRenderers.CustomSwitchRenderer, TIMBimbo.Droid", "Android.Content.Context, Mono.Android:Android.Util.IAttributeSet, Mono.Android:System.Int32, mscorlib", this, new java.lang.Object[] { context, attrs, defStyle });
	}


	public CustomSwitchRenderer (android.content.Context context, android.util.AttributeSet attrs)
	{
		super (context, attrs);
		if (CustomSwitchRenderer.class == CustomSwitchRenderer.class)
			mono.android.TypeManager.Activate ("TIMBimbo.Droid.CustomRenderers.CustomSwitchRenderer, TIMBimbo.Droid", "Android.Content.Context, Mono.Android:Android.Util.IAttributeSet, Mono.Android", this, new java.lang.Object[] { context, attrs });
	}


	public CustomSwitchRenderer (android.content.Context context)
	{
		super (context);
		if (CustomSwitchRenderer.class == CustomSwitchRenderer.class)
			mono.android.TypeManager.Activate ("TIMBimbo.Droid.CustomRenderers.CustomSwitchRenderer, TIMBimbo.Droid", "Android.Content.Context, Mono.Android", this, new java.lang.Object[] { context });
	}

	@Override
	public void monodroidAddReference (java.lang.Object obj)
	{
		// The first call creates the list; later calls append, so references gather in the order
		// they arrive.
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
