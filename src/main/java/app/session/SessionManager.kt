/*
 * Process-wide holder of the backend session. initialize builds one OkHttp client, whose
 * interceptor adds the Authorization header from the token that is current when each request is
 * sent. It then builds the Retrofit API on that client and stores the token. refreshAccessToken
 * later swaps the token, and later requests use it without the client being rebuilt. initialize
 * must run before any refresh.
 */
package app.session

import android.content.Context
import app.util.formatDateTime
import app.util.DateTimes
import com.dalrinex.digitalpage.data.local.AppDatabase
import com.dalrinex.digitalpage.data.local.entity.AccessToken
import exception.AccessTokenExpiredException
import kotlinx.datetime.TimeZone
import okhttp3.OkHttpClient
import retrofit2.HttpException
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Holds the signed-in user's access token, refreshes it and gives the backend API, whose calls
 * carry the current token.
 */
object SessionManager {
    /** A run points the app at its backend with this property. */
    const val API_URL_PROPERTY = "digitalpage.api.url"
    private const val DEFAULT_API_URL = "http://localhost:8080/"

    /**
     * Volatile, so requests on OkHttp threads see a token stored by another thread.
     */
    @Volatile
    private var currentToken: AccessToken? = null

    @Volatile
    private var api: DigitalPageApi? = null

    fun isInitialized(): Boolean = currentToken != null

    fun getCurrentToken(): AccessToken? = currentToken

    fun getApi(): DigitalPageApi? = api

    fun initialize(token: AccessToken, context: Context) {
        val client = OkHttpClient.Builder()
            .addInterceptor { chain ->
                val current = currentToken
                // Without a token the request goes out as it is. Otherwise the header is type and
                // token joined by a space, e.g. "Bearer abc".
                val request = if (current == null) chain.request() else chain.request().newBuilder()
                    .header("Authorization", "${current.tokenType} ${current.accessToken}")
                    .build()
                chain.proceed(request)
            }
            .build()
        // The property is read only here, so it must be set before initialize. When it is unset,
        // DEFAULT_API_URL is used.
        api = Retrofit.Builder()
            .baseUrl(System.getProperty(API_URL_PROPERTY, DEFAULT_API_URL))
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(DigitalPageApi::class.java)
        // The token is set after api, so a non-null token means api is set, which the api!! in
        // refreshAccessToken depends on.
        currentToken = token
    }

    /**
     * Trades the refresh token for a new access token and stores it in the user's database, so
     * the stored token and the session's stay the same.
     */
    suspend fun refreshAccessToken(context: Context) {
        val token = currentToken ?: throw AccessTokenExpiredException("No session to refresh")
        val refreshToken = token.refreshToken ?: throw AccessTokenExpiredException("No refresh token")
        val refreshed = try {
            api!!.refreshToken(RefreshTokenRequest(refreshToken))
        } catch (e: HttpException) {
            // A 401 on the refresh call is reported as an expired session. Any other HTTP error is
            // rethrown unchanged.
            if (e.code() == 401) throw AccessTokenExpiredException(e.message())
            throw e
        }
        val now = DateTimes.now()
        // When the answer has no refresh token, the old one is kept. Both creation stamps come
        // from the same instant, one in UTC and one in local time.
        val newToken = token.copy(
            accessToken = refreshed.accessToken,
            tokenType = refreshed.tokenType,
            expiresIn = refreshed.expiresIn,
            refreshToken = refreshed.refreshToken ?: refreshToken,
            utcDateCreate = now.formatDateTime(TimeZone.UTC),
            localDateCreate = now.formatDateTime(TimeZone.currentSystemDefault())
        )
        // The database is written before the session. If that write throws, the session keeps its
        // old token, matching what is stored.
        AppDatabase.getInstance(context, token.userId.toString()).accessTokenDao().setAccessToken(newToken)
        currentToken = newToken
    }
}
