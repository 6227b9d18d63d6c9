package unnamed;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;

import java.io.File;

/**
 * The image loader's disk cache: every image is kept as a file in the given directory.
 */
public class FileDiskCache extends UnlimitedDiskCache {

	public FileDiskCache(File cacheDir) {
		super(cacheDir);
	}
}
