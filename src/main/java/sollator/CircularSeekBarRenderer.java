/*
 * Pairs a view renderer subclass with a managed peer type without overriding any view method.
 * Loading the class registers it with an empty method list. Each constructor first runs the
 * matching superclass constructor and only then activates the managed peer, passing the same
 * arguments in the same order.
 */
package sollator;

public class CircularSeekBarRenderer
	extends crc643f46942d9dd1fff9.ViewRenderer
	implements
		mono.android.IGCUserPeer
{
	public static final String __md_methods;
	static {
		__md_methods = 
			"";
		mono.android.Runtime.register ("TIMBimbo.Droid.CustomRenderers.CircularSeekBarRenderer, TIMBimbo.Droid", CircularSeekBarRenderer.class, __md_methods);
	}


	public CircularSeekBarRenderer (android.content.Context context, android.util.AttributeSet attrs, int defStyle)
	{
		super (context, attrs, defStyle);
		if (CircularSeekBarRenderer.class == CircularSeekBarRenderer.class)
			mono.android.TypeManager.Activate ("TIMBimbo.Droid.CustomRenderers.CircularSeekBarRenderer, TIMBimbo.Droid", "Android.Content.Context, Mono.Android:Android.Util.IAttributeSet, Mono.Android:System.Int32, mscorlib", this, new java.lang.Object[] { context, attrs, defStyle });
	}


	public CircularSeekBarRenderer (android.content.Context context, android.util.AttributeSet attrs)
	{
		super (context, attrs);
		if (CircularSeekBarRenderer.class == CircularSeekBarRenderer.class)
			mono.android.TypeManager.Activate ("TIMBimbo.Droid.CustomRenderers.CircularSeekBarRenderer, TIMBimbo.Droid", "Android.Content.Context, Mono.Android:Android.Util.IAttributeSet, Mono.Android", this, new java.lang.Object[] { context, attrs });
	}


	public CircularSeekBarRenderer (android.content.Context context)
	{
		super (context);
		if (CircularSeekBarRenderer.class == CircularSeekBarRenderer.class)
			mono.android.TypeManager.Activate ("TIMBimbo.Droid.CustomRenderers.CircularSeekBarRenderer, TIMBimbo.Droid", "Android.Content.Context, Mono.Android", this, new java.lang.Object[] { context });
	}

	/**
	 * Grows lazily: it is null until the first add, then an ArrayList that keeps every added
	 * object, duplicates included, until cleared.
	 */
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
		// Clearing before any add finds a null list and does nothing; after a clear, later adds
		// reuse the same empty list.
		if (refList != null)
			refList.clear ();
	}
}
