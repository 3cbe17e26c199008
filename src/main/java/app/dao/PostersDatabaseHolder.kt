package app.dao

import com.brasania.kissfm.models.Poster

/**
 * What a posters refresh needs from the posters table.
 */
class PostersDatabaseHolder(private val dao: PosterDaoImpl) {

    /**
     * The liked and new flags of every stored poster, which a refresh keeps.
     */
    fun fetchLikedAndNewFlags(): List<Poster> =
            dao.database.query("SELECT external_id, is_liked, is_new FROM posters", null).use { cursor ->
                generateSequence {
                    if (!cursor.moveToNext()) null
                    else Poster().apply {
                        externalId = cursor.getInt(0)
                        isLiked = cursor.getInt(1) != 0
                        isNew = cursor.getInt(2) != 0
                    }
                }.toList()
            }

    fun hasPosters(): Boolean =
            dao.database.query("SELECT count(*) FROM posters", null).use { it.moveToFirst() && it.getInt(0) > 0 }

    /**
     * Replaces the stored posters with the fetched ones.
     */
    fun storePosters(posters: List<Poster>) = dao.replaceAll(posters)
}
