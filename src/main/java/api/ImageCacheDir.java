/*
 * Maps an image URI to a file in the app's external pictures directory, named by the URI's hash
 * code.
 */
package api;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class ImageCacheDir
 {
     private File cacheDirectory;
public ImageCacheDir(Context context)
{

      cacheDirectory = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
}
public File getCacheFile(final String imageUri) {
        String imageName = String.valueOf(imageUri.hashCode());
           return new File(cacheDirectory, imageName);
     }


 }
