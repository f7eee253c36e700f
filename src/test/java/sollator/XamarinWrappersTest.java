/*
 * Builds each Java peer wrapper under Robolectric and checks what its constructor reports to the
 * stubbed runtime: exactly one activation request carrying the expected managed type and parameter
 * types, a registration binding one native per __md_methods entry, and a reference list that fills
 * and clears. activate() does all the checking, and each test calls it once per wrapper.
 * Runtime.registrations and TypeManager.activations are static lists that grow across tests and
 * are never cleared, so activate() counts only the activations added after its own snapshot.
 */
package sollator;

import android.content.Context;
import android.view.View;

import dratalor.KioskService;
import mono.android.IGCUserPeer;
import mono.android.Runtime;
import mono.android.TypeManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class XamarinWrappersTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** Creates the peer as the host would and checks the one activation it records. */
    private Object activate(java.util.function.Supplier<Object> create, String managedType, String... signature) throws Exception {
        // Snapshot the shared list's size so that only this construction's activations are
        // counted.
        int before = TypeManager.activations.size();
        Object peer = create.get();
        List<TypeManager.Activation> added = new ArrayList<>(TypeManager.activations.subList(before, TypeManager.activations.size()));
        // A constructor that activates twice, or not at all, fails here.
        assertEquals(1, added.size());
        TypeManager.Activation activation = added.get(0);
        assertEquals(managedType, activation.managedType);
        // parameterTypes() turns an empty signature into zero types, so a wrapper activated with
        // no signature matches an empty varargs list.
        assertEquals(List.of(signature), List.of(activation.parameterTypes()));
        assertEquals(activation.args.length, activation.parameterTypes().length);
        // Identity, not equals: the activation must name this very object.
        assertTrue(activation.instance == peer);

        // Every __md_methods entry was bound to a native of the class.
        Runtime.Registration registration = Runtime.registrations.stream().filter(r -> r.javaClass == peer.getClass()).findFirst().get();
        assertEquals(managedType, registration.managedType);
        String methods = (String) peer.getClass().getField("__md_methods").get(null);
        // Splitting with limit -1 keeps the trailing empty piece, so for entries that each end in
        // a newline, "a\nb\n" gives three pieces, and 3 - 1 = 2 natives.
        assertEquals(methods.split("\n", -1).length - 1, registration.natives.size());

        // References are kept until cleared.
        IGCUserPeer gcPeer = (IGCUserPeer) peer;
        gcPeer.monodroidAddReference("ref");
        // getDeclaredField finds only a field declared on the peer's own class, not an inherited
        // one.
        Field refList = peer.getClass().getDeclaredField("refList");
        refList.setAccessible(true);
        assertEquals(List.of("ref"), refList.get(peer));
        gcPeer.monodroidClearReferences();
        assertTrue(((List<?>) refList.get(peer)).isEmpty());
        return peer;
    }

    /**
     * Managed type names, in the form the activation signatures use.
     */
    private static final String CONTEXT = "Android.Content.Context, Mono.Android";
    private static final String ATTRS = "Android.Util.IAttributeSet, Mono.Android";
    private static final String INT = "System.Int32, mscorlib";

    @Test
    public void kioskServiceActivatesItsManagedPeer() throws Exception {
        activate(() -> Robolectric.buildService(KioskService.class).create().get(),
                "TIMBimbo.Droid.DependencyServices.KioskService, TIMBimbo.Droid");
        // KioskService's own __md_methods holds four entries, each bound to a native.
        assertEquals(4, Runtime.registrations.stream().filter(r -> r.javaClass == KioskService.class).findFirst().get().natives.size());
    }

    @Test
    public void everyRendererAdapterAndHolderActivatesItsManagedPeer() throws Exception {
        String ns = "TIMBimbo.Droid.CustomRenderers.";
        String asm = ", TIMBimbo.Droid";
        activate(() -> new CircleButtonRenderer(context), ns + "CircleButtonRenderer" + asm, CONTEXT);
        activate(() -> new CircularSeekBarRenderer(context, null), ns + "CircularSeekBarRenderer" + asm, CONTEXT, ATTRS);
        activate(() -> new ContentGridViewRenderer(context, null, 0), ns + "ContentGridViewRenderer" + asm, CONTEXT, ATTRS, INT);
        activate(() -> new ContentSearchGridViewRenderer(context), ns + "ContentSearchGridViewRenderer" + asm, CONTEXT);
        activate(() -> new CoverflowGridViewRenderer(context), ns + "CoverflowGridViewRenderer" + asm, CONTEXT);
        activate(() -> new CoverflowMobileRenderer(context), ns + "CoverflowMobileRenderer" + asm, CONTEXT);
        activate(() -> new CoverflowRenderer(context), ns + "CoverflowRenderer" + asm, CONTEXT);
        activate(() -> new CustomDatePickerRenderer(context), ns + "CustomDatePickerRenderer" + asm, CONTEXT);
        activate(() -> new CustomEntryRenderer(context), ns + "CustomEntryRenderer" + asm, CONTEXT);
        activate(() -> new CustomFrameRenderer(context), ns + "CustomFrameRenderer" + asm, CONTEXT);
        activate(() -> new CustomSwitchRenderer(context), ns + "CustomSwitchRenderer" + asm, CONTEXT);
        activate(() -> new GradientContentPageRenderer(context), ns + "GradientContentPageRenderer" + asm, CONTEXT);
        activate(() -> new GridViewRenderer(context), ns + "GridViewRenderer" + asm, CONTEXT);
        // A nested managed type is written with '+' between the outer and inner class names.
        activate(() -> new GridViewCellRenderer_GridViewCellContainer(context), ns + "GridViewCellRenderer+GridViewCellContainer" + asm, CONTEXT);
        activate(() -> new ContentTileViewHolder(new View(context)), ns + "ContentTileViewHolder" + asm, "Android.Views.View, Mono.Android");
        activate(() -> new DataSource(), ns + "DataSource" + asm);
        // Built outside the supplier, so its own activation is not counted among the DataSource's
        // added activations, which would make two.
        ContentGridViewRenderer grid = new ContentGridViewRenderer(context);
        activate(() -> new DataSource(grid), ns + "DataSource" + asm, ns + "ContentGridViewRenderer" + asm);
        activate(() -> new CoverflowDataSource(), ns + "CoverflowDataSource" + asm);
    }

    @Test(expected = NoSuchMethodError.class)
    public void anEntryWithoutItsNativeFailsToRegister() {
        // The test class declares no native n_missing with signature ()V, so findNative throws
        // NoSuchMethodError.
        Runtime.register("Missing, Test", XamarinWrappersTest.class, "n_missing:()V:GetMissingHandler\n");
    }
}
