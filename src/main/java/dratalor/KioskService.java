/*
 * Ties an Android service to a managed peer: loading the class registers four callbacks with the
 * Mono runtime, and the constructor activates the peer. Each override hands its arguments to a
 * native method and returns that method's result unchanged, so the start mode and the binder come
 * from managed code.
 */
package dratalor;

public class KioskService
	extends android.app.Service
	implements
		mono.android.IGCUserPeer
{
	public static final String __md_methods;
	static {
		// Each line is one entry of native name, JNI signature and handler getter;
		// "(Landroid/content/Intent;II)I" takes an Intent and two ints and returns an int.
		__md_methods = 
			"n_onDestroy:()V:GetOnDestroyHandler\n" +
			"n_onTaskRemoved:(Landroid/content/Intent;)V:GetOnTaskRemoved_Landroid_content_Intent_Handler\n" +
			"n_onStartCommand:(Landroid/content/Intent;II)I:GetOnStartCommand_Landroid_content_Intent_IIHandler\n" +
			"n_onBind:(Landroid/content/Intent;)Landroid/os/IBinder;:GetOnBind_Landroid_content_Intent_Handler\n" +
			"";
		// Runs once at class load, so the native methods are bound before any callback can reach
		// them.
		mono.android.Runtime.register ("TIMBimbo.Droid.DependencyServices.KioskService, TIMBimbo.Droid", KioskService.class, __md_methods);
	}


	public KioskService ()
	{
		super ();
		if (KioskService.class == KioskService.class)
			mono.android.TypeManager.Activate ("TIMBimbo.Droid.DependencyServices.KioskService, TIMBimbo.Droid", "", this, new java.lang.Object[] {  });
	}


	@Override
	public void onDestroy ()
	{
		n_onDestroy ();
	}

	private native void n_onDestroy ();


	@Override
	public void onTaskRemoved (android.content.Intent rootIntent)
	{
		n_onTaskRemoved (rootIntent);
	}

	private native void n_onTaskRemoved (android.content.Intent rootIntent);


	@Override
	public int onStartCommand (android.content.Intent intent, int flags, int startId)
	{
		return n_onStartCommand (intent, flags, startId);
	}

	private native int n_onStartCommand (android.content.Intent intent, int flags, int startId);


	@Override
	public android.os.IBinder onBind (android.content.Intent intent)
	{
		return n_onBind (intent);
	}

	private native android.os.IBinder n_onBind (android.content.Intent intent);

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
