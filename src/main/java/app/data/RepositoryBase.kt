/*
 * Base for repositories backed by a per-user AppDatabase. refreshAccessToken opens that database
 * and brings SessionManager in line with the stored token. getDatabase returns null until that has
 * run, so any subclass that uses the database needs it called first.
 */
package app.data

import android.content.Context
import app.exception.NotFoundException
import app.exception.PermissionDeniedException
import app.session.SessionManager
import com.dalrinex.digitalpage.data.local.AppDatabase
import com.dalrinex.digitalpage.data.remote.data.NoteDTO
import java.util.Locale

public abstract class RepositoryBase {

    private var database: AppDatabase? = null
    public abstract suspend fun getBusinessEmails() : List<String>
    @Throws(PermissionDeniedException::class, NotFoundException::class)
    public abstract suspend fun getCompanyTagName(locale: Locale, businessEmail : String) : String
    public abstract suspend fun uploadNote(context: Context, note: NoteDTO): Any?
    public abstract suspend fun hasActiveCompany(): Boolean

    fun getDatabase() : AppDatabase? { return database }

    suspend fun refreshAccessToken(context: Context, userId : Long){
        // The database is chosen by user id, so calling this again for another user changes what
        // getDatabase returns.
        database = AppDatabase.getInstance(context, userId.toString())
        val tokenDao = database!!.accessTokenDao()
        val accessToken = tokenDao.getAccessToken().first()


        // Re-initialize the session only when none is active or the stored token differs
        if (!SessionManager.isInitialized() || accessToken != SessionManager.getCurrentToken()) {
            SessionManager.initialize(accessToken, context)
            SessionManager.refreshAccessToken(context)
        }
    }
}
