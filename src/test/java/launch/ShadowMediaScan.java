package launch;

import android.content.ContentResolver;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaStore;

/**
 * A stand-in for the platform media provider's scan under the host (named in robolectric.properties).
 * On Android 11+ an app targeting API < 30 that starts IMAGE_CAPTURE with a file:// EXTRA_OUTPUT has
 * that file scanned as the intent leaves it (Intent.migrateExtraStreamToClipData → MediaStore.scanFile),
 * and the camera is handed the content URI the scan answers. Robolectric has no media provider, so the
 * scan's call gets no answer and throws; this answers as the provider does, with the content URI of the
 * file's row on the external volume (the same row each time the file is scanned). Every file counts as on
 * that volume: the app keeps the external storage path of its first test while Robolectric gives each
 * test a new one. The rest of MediaStore keeps Robolectric's own shadow.
 */
@Implements(MediaStore.class)
public class ShadowMediaScan extends ShadowMediaStore {
	private static final Map<String, Long> rows = new ConcurrentHashMap<>();

	@Implementation(minSdk = Build.VERSION_CODES.Q)
	protected static Uri scanFile(ContentResolver resolver, File file) {
		long id = rows.computeIfAbsent(file.getAbsolutePath(), p -> rows.size() + 1L);
		return MediaStore.Files.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY, id);
	}
}
