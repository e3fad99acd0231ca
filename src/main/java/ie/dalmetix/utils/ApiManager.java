package ie.dalmetix.utils;

import ie.dalmetix.model.ShuffleUser;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

/**
 * Builds API URLs from static bases set at startup; only the album-art query values are encoded.
 */
public class ApiManager {

	private static final String TAG = ApiManager.class.getSimpleName();

	public static void setBaseUrl(String base_url) {
		baseUrl = base_url;
	}

	public static String getBaseUrl() {
		return baseUrl;
	}

	public static void setBaseDigicelUrl(String base) {
		baseDigicelUrl = base;
	}

	public static String getBaseDigicelUrl() {
		return baseDigicelUrl;
	}

	public static String getStationAppParam() {
		return stationAppParam;
	}

	public static void setStationAppParam(String appParam) {
		stationAppParam = appParam;
	}

	public static String getCategoriesUrl() {
		return baseUrl + "categories";
	}

	public static String getMoodsUrl() {
		return baseUrl + "moods";
	}

	public static String getStationsUrl() {
		return baseUrl + "stations";
	}

	public static String getStreamsUrl() {
		return baseUrl + "streams";
	}

	/**
	 * targetSection is appended as given, so the caller must pass a value that is already safe in
	 * a query string.
	 */
	public static String getBannersUrl(String targetSection) {
		return baseUrl + "banners?target_section=" + targetSection;
	}

	public static String getDiscoverRecommendationsUrl() {
		return baseUrl + "recommendations";
	}

	public static String getPodcastsRecommendationsUrl() {
		return baseUrl + "recommendations?type=series";
	}

	/**
	 * With size 20 the result is base + "podcasts?size=20&type=podcast".
	 */
	public static String getNewReleasePodcastsUrl(int size) {
		return baseUrl + "podcasts?size=" + size + "&type=podcast";
	}

	public static String getShowPodcastsUrl(int showId, int size) {
		return baseUrl + "podcasts?show_id=" + showId + "&size=" + size;
	}

	public static String getShowListenBackUrl(int showId, int size) {
		return baseUrl + "podcasts?show_id=" + showId + "&size=" + size + "&type=listen_back";
	}

	public static String getSeriesPodcastsUrl(int seriesId, int size) {
		return baseUrl + "podcasts?series_id=" + seriesId + "&size=" + size + "&type=podcast";
	}

	public static String getScheduleUrl() {
		return baseUrl + "schedules";
	}

	public static String getSeriesUrl() {
		return baseUrl + "series?size=1000&sort=latest";
	}

	public static String getShowsUrl() {
		return baseUrl + "shows?size=1000";
	}

	public static String getUserTokenUrl() {
		return baseUrl == null ? null : baseUrl + "users/token";
	}

	public static String getUserFeedUrl() {
		return baseUrl == null ? null : baseUrl + "users/me";
	}

	public static String getUserCheckUpdateUrl() {
		return baseUrl == null ? null : baseUrl + "digicel/update-user";
	}

	public static String getRegisterUserFeedUrl() {
		return baseUrl == null ? null : baseUrl + "users";
	}

	public static String getRegisterAnonymousUserFeedUrl() {
		return baseUrl == null ? null : baseUrl + "users/store-anonymous";
	}

	/**
	 * A null user or an unset base both give null; otherwise the path ends with the user's uid.
	 */
	public static String getUpdateUserUrl(ShuffleUser user) {
		return user == null ? null : baseUrl == null ? null : baseUrl + "users/" + user.getUid();
	}

	public static String getPublisherUrl() {
		return baseUrl == null ? null : baseUrl + "publishers";
	}

	public static String getPodcastsUrl(String type, String sort, int size) {
		return baseUrl == null ? null : baseUrl + "podcasts?type=" + type + "&sort=" + sort + "&size=" + size;
	}

	public static String getPodcastEpisodeUrl(int podcastId) {
		return baseUrl == null ? null : baseUrl + "podcasts/" + podcastId;
	}

	public static String getSeriesUrl(String sort) {
		return baseUrl + "series?sort=" + sort;
	}

	public static String getNowPlayingStreamUrl(int streamId) {
		return baseUrl + "streams/" + streamId;
	}


	public static String getDigicelLoginUrl() {
		return baseUrl + "digicel/login";
	}

	/**
	 * nowPlaying must split on " - " into exactly two parts, artist then title. "A B - C" gives
	 * "album-art?artist=A+B&title=C&size=600", because URLEncoder turns spaces into "+". "A - B -
	 * C", or text without the separator, returns null.
	 */
	public static String getNowPlayingImgeUrl(String nowPlaying) {
		String[] fields = nowPlaying.split(" - ");
		if (fields.length == 2)
			return baseUrl + "album-art?artist=" + encodeQueryValue(fields[0]) + "&title=" + encodeQueryValue(fields[1]) + "&size=600";
		else
			return null;
	}

	/**
	 * The literal #QUERY# token stays in the returned URL; nothing in this class replaces it.
	 */
	public static String getSearchDiscoverUrl() {
		return baseUrl != null ? new StringBuilder(baseUrl).append("search?search=#QUERY#&search_types=podcast,series,show,stream").toString() : null;
	}

	public static String getSearchPodcastsUrl() {
		return baseUrl != null ? new StringBuilder(baseUrl).append("search?search=#QUERY#&search_types=podcast,series&type=podcast").toString() : null;
	}

	public static String getSearchShowPodcastsUrl(int showId) {
		return baseUrl != null ? new StringBuilder(baseUrl).append("podcasts?search=#QUERY#&show_id=").append(showId).toString() : null;
	}

	public static String getSearchScheduleUrl(int stationId) {
		return baseUrl != null ? new StringBuilder(baseUrl).append("shows?search=#QUERY#&station_id=").append(stationId).toString() : null;
	}

	/**
	 * Returns exactly the same string as getSearchDiscoverUrl.
	 */
	public static String getSearchGenericUrl() {
		return baseUrl != null ? new StringBuilder(baseUrl).append("search?search=#QUERY#&search_types=podcast,series,show,stream").toString() : null;
	}

	public static String getUpdateTransientInfoUrl() {
		return baseUrl != null ? new StringBuilder(baseUrl).append("users/me/transient").toString() : null;
	}

	public static String getSaveFavouriteUrl() {
		return baseUrl != null ? new StringBuilder(baseUrl).append("users/me").toString() : null;
	}

	/**
	 * A type of "podcast" with id 7 gives base + "users/me/favourites/podcast/7"; type is appended
	 * unencoded.
	 */
	public static String getDeleteFavouriteUrl(String type, int id) {
		return baseUrl != null
				? new StringBuilder(baseUrl)
				.append("users/me/favourites/")
				.append(type)
				.append("/")
				.append(id)
				.toString()
				: null;
	}

	public static String getSaveDeviceInfoUrl() {
		return baseUrl != null ? new StringBuilder(baseUrl).append("users/devices").toString() : null;
	}

	public static String getSaveNowListeningInfoUrl() {
		return baseUrl != null ? new StringBuilder(baseUrl).append("users/me/now_listening").toString() : null;
	}

	public static String getNotificationPreferenceUrl() {
		return baseUrl != null ? new StringBuilder(baseUrl).append("users/me/notifications").toString() : null;
	}

	public static String getGlobalNotificationPreferenceUrl(String uuid) {
		return baseUrl != null ? new StringBuilder(baseUrl).append("users/").append(uuid).toString() : null;
	}

	/**
	 * The uuid is appended unencoded between "users/" and "/queue".
	 */
	public static String getManageQueueUrl(String uuid) {
		return baseUrl != null ? new StringBuilder(baseUrl).append("users/").append(uuid).append("/queue").toString() : null;
	}

	public static String getScreenAccessUrl() {
		return baseUrl != null ? new StringBuilder(baseUrl).append("analytics/screens").toString() : null;
	}

	public static String getShareContactUrl() {
		return baseUrl != null ? new StringBuilder(baseUrl).append("analytics/events").toString() : null;
	}

	public static String getMarketsUrl() {
		return baseUrl != null ? new StringBuilder(baseUrl).append("markets").toString() : null;
	}

	/**
	 * Built on baseDigicelUrl rather than baseUrl, so it returns null until setBaseDigicelUrl has
	 * run; the fixed query and then the lang parameter follow the base.
	 */
	public static String getDigicelWebLoginUrl() {
		if (baseDigicelUrl == null) return null;
		return new StringBuilder(baseDigicelUrl)
				.append("networkAuthentication.do?response_type=code&client_id=YOUR_CLIENT_ID&redirect_uri=https://api.mobile-partner.example/auth/callback&scope=GET_FULL_ACCOUNT%2BGET_PLANS")
				.append(getLanguageParam())
				.toString();
	}

	/**
	 * This URL and the next are complete constants with no base, and their query values are
	 * already percent-encoded; only the lang parameter is appended.
	 */
	public static String getDigicelForgottenPasswordWebUrl() {
		return "https://id.mobile-partner.example/forgotPassword.do?originalURI=https%3A%2F%2Fid.mobile-partner.example%2Fmanagement%2Fidentity.do%3FgoogleTagManagerId%3DGTM-XXXXXX&loginType=ANY"
				+ getLanguageParam();
	}

	public static String getDigicelMakeAccountWebUrl() {
		return "https://id.mobile-partner.example/register.do?originalURI=https%3A%2F%2Fid.mobile-partner.example%3A443%2Fpermissions.do%3Fresponse_type%3Dcode%26client_id%3DYOUR_CLIENT_ID%26hide_registration_option%3Dfalse%26client_version%3D%26redirect_uri%3Dhttps%3A%2F%2Fapi.mobile-partner.example%2Fauth%2Fcallback%26scope%3DGET_FULL_ACCOUNT%20GET_PLANS&clientId=YOUR_CLIENT_ID"
				+ getLanguageParam();
	}


	/**
	 * Locale.toString gives forms such as "fr" or "fr_CA", and both map to "&lang=fr". Any
	 * language other than English, French or Spanish, e.g. "de_DE", falls back to "&lang=en".
	 */
	private static String getLanguageParam() {
		String locale = Locale.getDefault().toString();

		if (locale.equals("en") || locale.contains("en_")) return "&lang=en";
		else if (locale.equals("fr") || locale.contains("fr_")) return "&lang=fr";
		else if (locale.equals("es") || locale.contains("es_")) return "&lang=es";
		else return "&lang=en";
	}


	private static String encodeQueryValue(String value) {
		try {
			// UTF-8 is a charset every Java runtime must support, so the fallback to the raw value
			// is not expected to run.
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}

	/**
	 * Shared by every getter in the class; each field is null until its setter runs.
	 */
	private static String baseUrl;
	private static String baseDigicelUrl;
	private static String stationAppParam;
}
