/*
 * Checks the template chooser's data and view. The class serves two template packs, duo and pair,
 * from a local server. Each test first waits for the shop data and installs pair through
 * LocalResManager. The tests expect TemplateRepository to list the installed pair first as READY
 * and the store's duo after it as NO_READY with a download URL, without repeating pair. They also
 * expect the chooser bar to apply the installed template on load and to open StoreDownloadDialog
 * for the store one. The installed pack's plugin is read for its 800×400 size, its frame file and
 * two collage cells in 0..1 coordinates.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.LayoutInflater;

import camera.photo.beauty.editor.R;

import com.module.AppApplication;
import com.module.collage.bean.PolygonList;
import com.module.store.LocalResManager;
import com.module.store.ShopDataManager;
import com.module.store.view.StoreDownloadDialog;
import com.module.template.view.TemplateChooseBarView;
import com.module.template.bean.TemplatePackageDataBean;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import localserver.LocalServer;

/** The template chooser's list (installed first, then the store's) and the template plugin read from a pack. */
@RunWith(RobolectricTestRunner.class)
public class TemplateRepositoryTest {
    private static LocalServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        File data = Files.createTempDirectory("server").toFile();
        // Both packs are served and pair is also installed, yet the list for count 2 has two
        // entries, so an installed pack is not offered again from the store.
        copy("template_duo", new File(data, "store/templates/duo.zip"));
        copy("template_pair", new File(data, "store/templates/pair.zip"));
        server = LocalServer.start(data);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    private static void copy(String pack, File to) throws Exception {
        to.getParentFile().mkdirs();
        // Files.copy without options throws if the target exists or the prebuilt zip under
        // target/packs is missing.
        Files.copy(new File("target/packs/" + pack + ".zip").toPath(), to.toPath());
    }

    /** The store page from the local server, and the pack template_pair installed. */
    private static void storeAndInstalledPair() throws Exception {
        // Polls at most 300 times at 20 ms, about 6 seconds, idling the main looper so posted
        // callbacks can set the data.
        for (int i = 0; i < 300 && ShopDataManager.getInstance().getData() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        File pair = new File(AppApplication.getAppContext().getFilesDir(), "pair.zip");
        copy("template_pair", pair);
        // addResource must report success, because later assertions depend on pair being
        // installed.
        assertTrue(LocalResManager.getInstance().addResource(LocalResManager.ResType.TEMPLATE, pair.getPath()));
    }

    @Test
    public void chooserAppliesTheFirstInstalledTemplateAndOffersTheStoresForDownload() throws Exception {
        storeAndInstalledPair();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TemplateChooseBarView bar = (TemplateChooseBarView) LayoutInflater.from(activity)
                .inflate(R.layout.view_template_choose_bar, null);
        final List<TemplatePackageDataBean> applied = new ArrayList<>();
        bar.setOnTemplateSelectedListener(new TemplateChooseBarView.OnTemplateSelectedListener() {
            @Override
            public void onTemplateSelected(TemplatePackageDataBean data) {
                applied.add(data);
            }
        });
        // Loading applies the first installed template at once, so the listener gets exactly one
        // call, with pair.
        bar.loadTemplates(2, null);
        assertEquals(1, applied.size());
        assertEquals("editor.beauty.photo.res.template.pair", applied.get(0).templateId);

        // Index 1 is duo, the store's entry, matching the repository order checked in the next
        // test.
        bar.onItemClick(null, 1); // the store's template: the download dialog, nothing applied
        assertTrue(ShadowDialog.getLatestDialog() instanceof StoreDownloadDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, applied.size());
    }

    @Test
    public void installedTemplatesOfTheCountComeFirstThenTheStoresOnce() throws Exception {
        storeAndInstalledPair();

        // With true, the store's template comes after the installed one. With false, only the
        // installed pair is returned, as the size-1 check below shows.
        List<TemplatePackageDataBean> templates = TemplateRepository.getInstance().getTemplates(2, true);
        assertEquals(2, templates.size());
        TemplatePackageDataBean installed = templates.get(0), store = templates.get(1);
        assertEquals("editor.beauty.photo.res.template.pair", installed.templateId);
        assertEquals(TemplatePackageDataBean.TYPE.READY, installed.state);
        assertEquals("editor.beauty.photo.res.template.duo", store.templateId);
        assertEquals(TemplatePackageDataBean.TYPE.NO_READY, store.state);
        // The store entry's resName is a download URL on the local server's files path.
        assertTrue(store.resName.startsWith("http://127.0.0.1:8765/files/"));
        assertEquals(1, store.applyFrom); // the plugin version, for the download button's version gate

        assertEquals(1, TemplateRepository.getInstance().getTemplates(2, false).size());
        // No installed or served pack matches a count of 3, so the list is empty.
        assertTrue(TemplateRepository.getInstance().getTemplates(3, true).isEmpty());

        // the plugin: output size, frame, and its cells in 0..1 (|scale| divides the pack's units)
        EnterFuncParser info = installed.info;
        // Output size is 800 by 400 pixels, and the frame Uri points at a non-empty local file.
        assertEquals(800, info.getWidth());
        assertEquals(400, info.getHeight());
        assertTrue(new File(info.getUri().getPath()).length() > 0);
        PolygonList cells = TemplateListUtils.firstCollageOf(installed);
        // Cell coordinates are fractions of the output size. Cell 1's first point has x 0.5, which
        // is 400 px on the 800 px width, and its third point has y 1, the bottom edge.
        assertEquals(2, cells.getPolygonCount());
        assertEquals(0.5f, cells.getPolygon(1).getPoint(0).posX, 0);
        assertEquals(1f, cells.getPolygon(1).getPoint(2).posY, 0);
    }
}
