/*
 * Round-trips a voice clip. The clip is written to the cache directory, renamed through
 * AudioFileCache with a length of 2300, uploaded with HttpAsyncClient the way the record layout
 * does, and fetched back through loadAudio by the audio id the server returns. The second test
 * asks for an id the server holds nothing for and expects the error callback to carry the HTTP
 * status.
 */
package selnotia.audio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import selnotia.koudaits.R;
import selnotia.net.HttpAsyncClient;
import selnotia.net.ServicePathManager;
import selnotia.store.PrefStore;
import selnotia.testing.StandIn;

@RunWith(RobolectricTestRunner.class)
public class AudioFileCacheTest {
	final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void uploadedClipComesBackThroughTheCache() throws Exception {
		StandIn.server();
		byte[] clip = "#!AMR\n voice clip".getBytes("UTF-8");
		File recorded = new File(app.getCacheDir(), "a_b_tmp1.amr");
		Files.write(recorded.toPath(), clip);
		AudioFileCache cache = new AudioFileCache(app);
		// renameFile returns the new path, which serves as both the upload's name and its file;
		// the 2300 passed here comes back from the server as xlen.
		String path = cache.renameFile(recorded.getPath(), 2300);

		// sent as the record layout sends it
		AtomicReference<JSONObject> answer = new AtomicReference<>();
		// The callback receives the server's JSON answer, and the AtomicReference lets the polling
		// lambda see it.
		new HttpAsyncClient(new PrefStore(app)).uploadFileCompat(new ServicePathManager(app).buildUrl(R.string.comm_up_audio_url),
				path, new File(path), answer::set);
		StandIn.waitFor("the upload", () -> answer.get() != null);
		assertTrue(answer.get().getBoolean("ret"));
		assertEquals(2300, answer.get().getLong("xlen"));
		String audioId = answer.get().getString("audio_id");

		AtomicReference<String> loaded = new AtomicReference<>();
		// A clip that is not yet on disk makes loadAudio return null and report the local path
		// through the callback once it is downloaded.
		assertNull(cache.loadAudio(audioId, new AudioFileCache.AudioLoadCallback() {
			public void loadAudioSuccess(String id, String localPath, boolean cached) {
				loaded.set(localPath);
			}

			public void loadAudioError(String id, String errMsg) {
				loaded.set("error: " + errMsg);
			}
		}));
		StandIn.waitFor("the clip", () -> loaded.get() != null);
		// The downloaded file must hold exactly the uploaded bytes.
		assertArrayEquals(clip, Files.readAllBytes(new File(loaded.get()).toPath()));
		// downloaded once: the next ask is answered from the file
		assertEquals(loaded.get(), cache.loadAudio(audioId, null));
	}

	@Test
	public void clipTheServerDoesNotHoldIsAnError() throws Exception {
		StandIn.server();
		AtomicReference<String> error = new AtomicReference<>();
		new AudioFileCache(app).loadAudio("987654", new AudioFileCache.AudioLoadCallback() {
			public void loadAudioSuccess(String id, String localPath, boolean cached) {
				error.set("loaded " + localPath);
			}

			public void loadAudioError(String id, String errMsg) {
				error.set(errMsg);
			}
		});
		StandIn.waitFor("the answer", () -> error.get() != null);
		// The error message carries the server's status as "http 404".
		assertEquals("http 404", error.get());
	}
}
