/*
 * Lazily created singleton factory that hands the auth framework a fresh ShuffleUser on each
 * newInstance call.
 */
package ie.dalmetix.model;

import com.renvolia.framework.firebaseauth.model.AFBUserFactoryType;
import com.renvolia.framework.firebaseauth.model.AFBUserType;

public class ShuffleUserFactory
    implements AFBUserFactoryType {

  private static ShuffleUserFactory instance;

  @Override
  public AFBUserType newInstance() {
    return new ShuffleUser();
  }

  public static ShuffleUserFactory getInstance() {
    if (instance == null) {
      instance = new ShuffleUserFactory();
    }
    return instance;
  }
}
