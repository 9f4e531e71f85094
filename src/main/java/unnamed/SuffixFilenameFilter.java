/*
 * Accepts file names ending with the suffix, case-sensitively; an empty suffix accepts every name.
 */
package unnamed;

import java.io.File;
import java.io.FilenameFilter;

public final class SuffixFilenameFilter implements FilenameFilter
{
	final String suffix;

	public SuffixFilenameFilter(String suffix)
    {
		this.suffix = suffix;
	}

	public final boolean accept(File dir, String filename)
    {
        return filename.endsWith(suffix);
	}
}
