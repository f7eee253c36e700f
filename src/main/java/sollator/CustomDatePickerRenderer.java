/*
 * Ties a date picker renderer subclass to its managed counterpart. Class loading registers it with
 * the runtime, and each constructor binds the managed peer right after the parent constructor.
 * Objects handed over by the managed side are pinned in a per-instance list until they are
 * cleared.
 */
package sollator;

public class CustomDatePickerRenderer
	extends crc643f46942d9dd1fff9.DatePickerRenderer
	implements
		mono.android.IGCUserPeer
{
/** @hide */
	public static final String __md_methods = 
		"";
	/**
	 * Holds strong Java references to the added objects, so the Java collector keeps them alive
	 * while this renderer is reachable.
	 */
	private java.util.ArrayList refList;
	static {
		mono.android.Runtime.register ("TIMBimbo.Droid.CustomRenderers.CustomDatePickerRenderer, TIMBimbo.Droid", CustomDatePickerRenderer.class, __md_methods);
	}


	public CustomDatePickerRenderer (android.content.Context context, android.util.AttributeSet attrs, int defStyle)
	{
		super (context, attrs, defStyle);
		// Activation follows the super call, so the parent Java constructor has finished before
		// the managed instance is bound to this object.
		if (CustomDatePickerRenderer.class == CustomDatePickerRenderer.class)
			mono.android.TypeManager.Activate ("TIMBimbo.Droid.CustomRenderers.CustomDatePickerRenderer, TIMBimbo.Droid", "Android.Content.Context, Mono.Android:Android.Util.IAttributeSet, Mono.Android:System.Int32, mscorlib", this, new java.lang.Object[] { context, attrs, defStyle });
	}


	public CustomDatePickerRenderer (android.content.Context context, android.util.AttributeSet attrs)
	{
		super (context, attrs);
		if (CustomDatePickerRenderer.class == CustomDatePickerRenderer.class)
			mono.android.TypeManager.Activate ("TIMBimbo.Droid.CustomRenderers.CustomDatePickerRenderer, TIMBimbo.Droid", "Android.Content.Context, Mono.Android:Android.Util.IAttributeSet, Mono.Android", this, new java.lang.Object[] { context, attrs });
	}


	public CustomDatePickerRenderer (android.content.Context context)
	{
		super (context);
		if (CustomDatePickerRenderer.class == CustomDatePickerRenderer.class)
			mono.android.TypeManager.Activate ("TIMBimbo.Droid.CustomRenderers.CustomDatePickerRenderer, TIMBimbo.Droid", "Android.Content.Context, Mono.Android", this, new java.lang.Object[] { context });
	}

	@Override
	public void monodroidAddReference (java.lang.Object obj)
	{
		// Allocates the list lazily; adding the same object twice stores two entries, because an
		// ArrayList does not check for duplicates.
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
