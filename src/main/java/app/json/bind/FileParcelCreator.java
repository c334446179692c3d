/*
 * Parcels a File as its absolute path string. A null File is written as a null string and read
 * back as null; otherwise a new File is built from the path.
 */
package app.json.bind;

import android.os.Parcel;

import java.io.File;
import java.lang.reflect.Type;

public class FileParcelCreator implements ParcelCreator<File> {
	
	@Override
	public void writeTo(Parcel out, File object, Type type, Class<File> clazz)
                        throws Exception {

		out.writeString(object == null ? null : object.getAbsolutePath());

	}

	@Override
	public File readFrom(Parcel in, Type type, Class<File> clazz)
                         throws Exception {
		String path = in.readString();
		if (path == null) {
			return null;
		} else {
			return new File(path);
		}
	}

}
