package imageanalysis;

import androidx.room.RoomDatabase;

import java.util.Collections;
import java.util.List;

/**
 * Room's implementation of ImageTagDao on the database that holds the image_tag table.
 */
public final class ImageTagDaoImpl implements ImageTagDao {
  private final RoomDatabase __db;

  public ImageTagDaoImpl(final RoomDatabase __db) {
    this.__db = __db;
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
