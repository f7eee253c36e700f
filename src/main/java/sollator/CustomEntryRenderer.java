/*
 * Connects an entry renderer subclass with its managed implementation. No Java method is
 * overridden. The class is registered once when it loads, every constructor activates the managed
 * peer, and a lazily built list pins objects added from the managed side.
 */
package sollator;

public class CustomEntryRenderer
	extends crc643f46942d9dd1fff9.EntryRenderer
	implements
		mono.android.IGCUserPeer
{
/** @hide */
	public static final String __md_methods = 
		"";
	private java.util.ArrayList refList;
	static {
		// Runs once at class initialization, which the language guarantees happens before the
		// first instance is built, so the managed type is already registered when any constructor
		// calls Activate.
		mono.android.Runtime.register ("TIMBimbo.Droid.CustomRenderers.CustomEntryRenderer, TIMBimbo.Droid", CustomEntryRenderer.class, __md_methods);
	}


	public CustomEntryRenderer (android.content.Context context, android.util.AttributeSet attrs, int defStyle)
	{
		super (context, attrs, defStyle);
		if (CustomEntryRenderer.class == CustomEntryRenderer.class)
			mono.android.TypeManager.Activate ("TIMBimbo.Droid.CustomRenderers.CustomEntryRenderer, TIMBimbo.Droid", "Android.Content.Context, Mono.Android:Android.Util.IAttributeSet, Mono.Android:System.Int32, mscorlib", this, new java.lang.Object[] { context, attrs, defStyle });
	}


	public CustomEntryRenderer (android.content.Context context, android.util.AttributeSet attrs)
	{
		super (context, attrs);
		// For the two-argument constructor, the signature string names just Context and
		// IAttributeSet, matching the two objects passed in the array.
		if (CustomEntryRenderer.class == CustomEntryRenderer.class)
			mono.android.TypeManager.Activate ("TIMBimbo.Droid.CustomRenderers.CustomEntryRenderer, TIMBimbo.Droid", "Android.Content.Context, Mono.Android:Android.Util.IAttributeSet, Mono.Android", this, new java.lang.Object[] { context, attrs });
	}


	public CustomEntryRenderer (android.content.Context context)
	{
		super (context);
		if (CustomEntryRenderer.class == CustomEntryRenderer.class)
			mono.android.TypeManager.Activate ("TIMBimbo.Droid.CustomRenderers.CustomEntryRenderer, TIMBimbo.Droid", "Android.Content.Context, Mono.Android", this, new java.lang.Object[] { context });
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
		// When no reference was ever added, this does nothing; otherwise it empties the list but
		// keeps it for later additions.
		if (refList != null)
			refList.clear ();
	}
}
