/*
 * Declares Retrofit form-encoded POST calls: two to oauth/token that exchange an authorization
 * code or a refresh token for an AccessTokenResponse, and one to api/agt for an AgtResponse; each
 * returns a Call the caller must execute or enqueue.
 */
package auth

import com.kakao.sdk.auth.model.AccessTokenResponse
import com.kakao.sdk.auth.model.AgtResponse
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface AuthApi {

    /**
     * Retrofit omits null fields, so code_verifier and approval_type are sent only when passed.
     */
    @FormUrlEncoded
    @POST("oauth/token")
    fun issueAccessToken(
        @Field("client_id") clientId: String,
        @Field("android_key_hash") android_key_hash: String,
        @Field("code") code: String,
        @Field("redirect_uri") redirectUri: String,
        @Field("code_verifier") codeVerifier: String? = null,
        @Field("approval_type") approvalType: String? = null,
        @Field("grant_type") grantType: String = "authorization_code"
    ): Call<AccessTokenResponse>

    /**
     * Shares the endpoint with issueAccessToken; grant_type decides which exchange is made.
     */
    @FormUrlEncoded
    @POST("oauth/token")
    fun refreshAccessToken(
        @Field("client_id") clientId: String,
        @Field("android_key_hash") android_key_hash: String,
        @Field("refresh_token") refreshToken: String,
        @Field("approval_type") approvalType: String? = null,
        @Field("grant_type") grantType: String = "refresh_token"
    ): Call<AccessTokenResponse>

//    <-------------agt------------->

    @FormUrlEncoded
    @POST("api/agt")
    fun fetchAgt(
        @Field("client_id") clientId: String,
        @Field("access_token") accessToken: String
    ): Call<AgtResponse>

}
