package branovio.lib.util;

import androidx.core.content.FileProvider;

/**
 * The app's file provider (authority: the package name + ".provider"), giving content Uris of its
 * own files to other apps.
 */
public class GenericFileProvider extends FileProvider {
}
