/*
 * Answers questions about third-party companies from the AppDatabase opened by RepositoryBase, and
 * uploads notes through the SessionManager API. Each database method dereferences getDatabase()
 * with !!, so it throws NullPointerException if refreshAccessToken has not run.
 */
package app.data

import android.content.Context
import app.exception.NotFoundException
import app.exception.PermissionDeniedException
import app.session.SessionManager
import com.dalrinex.digitalpage.data.remote.data.NoteDTO
import java.util.Locale

class ThirdPartyCompanyRepository : RepositoryBase() {

    /**
     * Returns one address per stored company, in DAO order, with duplicates kept.
     */
    override suspend fun getBusinessEmails(): List<String>{
        val thirdPartyCompanyDao = getDatabase()!!.thirdPartyCompany()
        val emails = ArrayList<String>()

        val thirdPartyCompanies = thirdPartyCompanyDao.getThirdPartyCompany()

        for( company in thirdPartyCompanies ){
            emails.add(company.businessEmail)
        }
        return emails
    }

    override suspend fun uploadNote(context: Context, note: NoteDTO): Any? {
        val response = SessionManager.getApi()?.createNote(note)
        // A null API or a null response body makes this throw NullPointerException.
        return response?.body()!!.value
    }

    override suspend fun hasActiveCompany(): Boolean {
        val thirdPartyCompanyDao = getDatabase()!!.thirdPartyCompany()
        val thirdpartyCompanies = thirdPartyCompanyDao.getThirdPartyCompany()

        // True when at least one company has activateState above 0. For example, states 0 and 2
        // give true, and an empty table gives false.
        return  thirdpartyCompanies.filter {
            it.activateState > 0
        }.count() > 0

    }

    @Throws(PermissionDeniedException::class, NotFoundException::class)
    override suspend fun getCompanyTagName(locale: Locale, businessEmail: String): String {
        val thirdPartyCompanyDao = getDatabase()!!.thirdPartyCompany()
        val thirdPartyCompanies = thirdPartyCompanyDao.getThirdPartyCompany()

        // Matches the email exactly and case-sensitively, and the first matching row wins. The
        // activation check below runs before any locale choice.
        val matchedCompany = thirdPartyCompanies.firstOrNull { it.businessEmail == businessEmail }

        if (matchedCompany != null) {

            if(matchedCompany.activateState < 1){
                throw PermissionDeniedException("비즈니스 계정이 활성화 되어 있지 않습니다.")
            }
            
            // Only the Korean language code selects companyTagNm. Every other locale, such as
            // English or Japanese, gets companyTagNmEn.
            if (locale.language == Locale.KOREAN.language) {
                return matchedCompany.companyTagNm
            } else {
                return matchedCompany.companyTagNmEn
            }
        }else{
            throw NotFoundException("$businessEmail 에 해당하는 ThirdPartyCompany 가 존재하지 않습니다.")
        }
    }

}
