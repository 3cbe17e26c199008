package app.repository

import app.network.ApiClient
import com.brasania.kissfm.models.RalvoNexProgram
import com.brasania.kissfm.models.Song

class SongRepository(
    val apiService: ApiClient,
) {
    val disposables = s.a.r.b()
    /**
     * Created from an empty list, unlike programSubject, which is created with no argument.
     */
    val songsSubject: s.a.y.a<List<Song>> = s.a.y.a.E<List<Song>>(emptyList())
    val programSubject = s.a.y.a<RalvoNexProgram>()
    val unitSubject = s.a.y.b<Unit>()
}
