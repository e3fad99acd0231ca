/*
 * User model for the auth framework: snake_case profile fields, a lazily created Favourites
 * holder, and two Gson serializers. Fields marked @Expose form the JSON, so password (transient)
 * and signUpComplete (not exposed) stay local. Favourite adders create the holder on demand;
 * removers and lookups treat a missing holder as empty. onDataChange pulls favourites,
 * now-listening state and the notification flag from an updated user before handing on to the base
 * class.
 */
package ie.dalmetix.model;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.renvolia.framework.firebaseauth.model.AFBUserBase;
import com.renvolia.framework.firebaseauth.model.AFBUserType;
import com.renvolia.framework.utils.Utils;

import java.io.Serializable;
import java.lang.reflect.Modifier;

public class ShuffleUser extends AFBUserBase implements Serializable, AFBUserType {

  @Expose
  public String id;
  @Expose
  public String email;
  @Expose
  public String photo_url;
  @Expose
  public String first_name;
  @Expose
  public String last_name;
  @Expose
  public String gender;
  @Expose
  public String dob;
  @Expose
  public String provider;
  @Expose
  public boolean email_verification_sent;
  @Expose
  public boolean email_verification_complete;
  @Expose
  public long created_at;
  @Expose
  public boolean digicel_enabled;
  @Expose
  public String digicel_id;
  @Expose
  public String digicel_identity_type;
  @Expose
  public Boolean has_valid_plan;
  @Expose
  public NowListening now_listening;
  @Expose
  public Favourites favourites;
  /**
   * With the implicit no-arg constructor, this initializer runs before Gson fills fields, so JSON
   * that lacks the key leaves notifications on.
   */
  @Expose
  public boolean notifications_enabled = true;

  /**
   * Marked transient, so it is dropped by Java serialization and by both serializers below, which
   * exclude transient fields.
   */
  public transient String password;
  public boolean signUpComplete;

  @Override
  public String toString() {
    return "ShuffleUser{" +
        "id='" + id + '\'' +
        ", email='" + email + '\'' +
        ", provider='" + provider + '\'' +
        ", created_at=" + created_at +
        ", notifications_enabled=" + notifications_enabled +
        ", signUpComplete=" + signUpComplete +
        ", favourites=" + favourites +
        '}';
  }

  // *******************
  // AFBUserType Methods
  // *******************

  @Override
  public String getProvider() {
    return provider;
  }

  @Override
  public void setProvider(String type) {
    this.provider = type;
  }

  @Override
  public String getUid() {
    return id;
  }

  @Override
  public void setUid(String uid) {
    this.id = uid;
  }

  @Override
  public String getName() {
    // Plain concatenation, so a null part is printed as the text null. For example, first "Ann"
    // with no last name gives "Ann null".
    return first_name + " " + last_name;
  }

  @Override
  public void setName(final String name) {
    // Both parts come from splitting on single spaces. For example, "Mary Ann Smith" sets first
    // "Mary" and last "Ann", and "Smith" is dropped.
    this.first_name = getFirstName(name);
    this.last_name = getLastName(name);
  }

  @Override
  public String getEmail() {
    return email;
  }

  @Override
  public void setEmail(String email) {
    this.email = email;
  }

  @Override
  public String getPhotoUrl() {
    return photo_url;
  }

  @Override
  public void setPhotoUrl(String pictureUrl) {
    this.photo_url = pictureUrl;
  }

  @Override
  public String getDob() {
    return dob;
  }

  @Override
  public void setDob(String dob) {
    this.dob = dob;
  }

  @Override
  public String getGender() {
    return gender;
  }

  @Override
  public void setGender(String gender) {
    // A null gender leaves the stored value unchanged instead of clearing it.
    if (gender == null) {
      return;
    }
    this.gender = gender.toLowerCase();
  }

  @Override
  public Boolean isMarketing() {
    // Marketing and postcode are not stored: the getters return fixed values and the setters do
    // nothing.
    return false;
  }

  @Override
  public void setMarketing(Boolean pMarketing) {
  }

  @Override
  public String getPostcode() {
    return null;
  }

  @Override
  public void setPostcode(String pPostcode) {
  }

  @Override
  public String getPassword() {
    return password;
  }

  @Override
  public void setPassword(String password) {
    this.password = password;
  }

  @Override
  public boolean isSignUpComplete() {
    return signUpComplete;
  }

  @Override
  public void setSignUpComplete(boolean complete) {
    this.signUpComplete = complete;
  }

  @Override
  public void setEmailVerificationRequestSent(final boolean b) {
    email_verification_sent = b;
  }

  @Override
  public boolean isEmailVerificationSent() {
    return email_verification_sent;
  }

  public void setEmailVerificationComplete(final boolean b) {
    email_verification_complete = b;
  }

  public boolean isEmailVerificationComplete() {
    return email_verification_complete;
  }

  @Override
  public long getCreateDate() {
    return created_at;
  }

  @Override
  public void setCreateDate(final long date) {
    this.created_at = date;
  }

  public boolean getNotificationsEnabled() {
    return this.notifications_enabled;
  }

  public void setNotificationsEnabled(final boolean notificationsEnabled) {
    this.notifications_enabled = notificationsEnabled;
  }

  /**
   * Adders create the holder first; removers and checks return early instead, so they never create
   * an empty Favourites.
   */
  public void addFavouriteStation(final int id) {
    initFavouritesIfEmpty();
    favourites.addStation(id);
  }

  public boolean hasFavouriteStationWithId(final int id) {
    if (favourites == null) {
      return false;
    }
    // Membership checks take an ID wrapper, while add and remove take the raw int.
    return favourites.containsStationId(new ID(id));
  }

  public void removeFavouriteStation(final int id) {
    if (favourites == null) {
      return;
    }
    favourites.removeStation(id);
  }

  public void addFavouriteSeries(final int id) {
    initFavouritesIfEmpty();
    favourites.addSeries(id);
  }

  public void removeFavouriteSeries(final int id) {
    if (favourites == null) {
      return;
    }
    favourites.removeSeries(id);
  }

  public boolean hasFavouriteSeriesWithId(final int id) {
    if (favourites == null) {
      return false;
    }
    return favourites.containsSeriesId(new ID(id));
  }

  public void addFavouriteCategory(final int id) {
    initFavouritesIfEmpty();
    favourites.addCategory(id);
  }

  public void removeFavouriteCategory(final int id) {
    if (favourites == null) {
      return;
    }
    favourites.removeCategory(id);
  }

  public boolean hasFavoiuriteCategoryWithId(final int id) {
    if (favourites == null) {
      return false;
    }
    return favourites.containsCategoryId(new ID(id));
  }

  public void addFavouriteShow(final int id) {
    initFavouritesIfEmpty();
    favourites.addShow(id);
  }

  public void removeFavouriteShow(final int id) {
    if (favourites == null) {
      return;
    }
    favourites.removeShow(id);
  }

  public boolean HasFavouriteShowWithId(final int id) {
    if (favourites == null) {
      return false;
    }
    return favourites.containsShowId(new ID(id));
  }

  public void addFavouritePodcast(final int id) {
    initFavouritesIfEmpty();
    favourites.addPodcast(id);
  }

  public void removeFavouritePodcast(final int id) {
    if (favourites == null) {
      return;
    }
    favourites.removePodcast(id);
  }

  public boolean hasFavouritePodcastWithId(final int id) {
    if (favourites == null) {
      return false;
    }
    return favourites.containsPodcastId(new ID(id));
  }

  public void addFavouriteStream(final int id) {
    initFavouritesIfEmpty();
    favourites.addStream(id);
  }

  public void removeFavouriteStream(final int id) {
    if (favourites == null) {
      return;
    }
    favourites.removeStream(id);
  }

  public boolean hasFavouriteStreamWithId(final int id) {
    if (favourites == null) {
      return false;
    }
    return favourites.containsStreamId(new ID(id));
  }

  public Favourites getFavourites() {
    // Never returns null, because it creates an empty holder if needed; use hasSetFavourites to
    // test without creating one.
    initFavouritesIfEmpty();
    return favourites;
  }

  public boolean hasSetFavourites() {
    return favourites != null;
  }

  private void initFavouritesIfEmpty() {
    if (favourites == null) {
      favourites = new Favourites();
    }
  }

  private static String getFirstName(final String pFullName) {

    if (Utils.isEmpty(pFullName)) {
      return null;
    }
    final String[] tokens = pFullName.split(" ");
    // split never returns null, so only the length matters. For example, "Ann" gives first "Ann"
    // and no last name, and "Ann  Lee" with two spaces splits to ["Ann", "", "Lee"].
    return tokens != null && tokens.length >= 1 ? tokens[0] : null;
  }

  private static String getLastName(final String pFullName) {

    if (Utils.isEmpty(pFullName)) {
      return null;
    }
    final String[] tokens = pFullName.split(" ");
    // With the two-space example above, tokens[1] is the empty string, not "Lee".
    return tokens != null && tokens.length >= 2 ? tokens[1] : null;
  }

  /**
   * Serializes the exposed, non-transient fields to JSON.
   */
  public String serialize() {
    return new GsonBuilder()
        .excludeFieldsWithModifiers(Modifier.TRANSIENT)
        .excludeFieldsWithoutExposeAnnotation()
        .create()
        .toJson(ShuffleUser.this);
  }

  // Same as serialize() but leaves out the favourites
  public String serializeForPatch() {

    // Same filters as serialize(), plus a strategy asked about each field that leaves out the
    // favourites field by its name.
    return new GsonBuilder()
        .excludeFieldsWithModifiers(Modifier.TRANSIENT)
        .excludeFieldsWithoutExposeAnnotation()
        .addSerializationExclusionStrategy(new ExclusionStrategy() {
          @Override
          public boolean shouldSkipField(final FieldAttributes f) {
            return Utils.safeStringCompare(f.getName(), "favourites");
          }

          @Override
          public boolean shouldSkipClass(final Class<?> clazz) {
            // No whole class is skipped, so nested exposed objects such as now_listening are still
            // written.
            return false;
          }
        })
        .create()
        .toJson(ShuffleUser.this);

  }

  /**
   * Copies the favourites, now listening state and notification setting from the updated user.
   *
   * @param pUser the user object.
   */
  @Override
  public void onDataChange(final AFBUserType pUser) {
    if (pUser != null) {
      // The cast assumes the framework always passes a ShuffleUser; any other AFBUserType
      // implementation throws ClassCastException.
      final ShuffleUser shuffleUser = (ShuffleUser) pUser;
      this.favourites = shuffleUser.favourites;
      this.now_listening = shuffleUser.now_listening;
      this.notifications_enabled = shuffleUser.notifications_enabled;
    }
    // The base handler runs even when pUser is null and nothing was copied.
    super.onDataChange(pUser);
  }
}
