/*
 * Returns iterators over fixed single-element lists of coroutine services: an Android exception
 * pre-handler and an Android main dispatcher factory, each created anew on every call.
 */
package unnamed;

import java.util.Arrays;
import java.util.Iterator;
import java.util.ServiceConfigurationError;

import kotlinx.coroutines.CoroutineExceptionHandler;
import kotlinx.coroutines.android.AndroidExceptionPreHandler;
import kotlinx.coroutines.internal.MainDispatcherFactory;
import kotlinx.coroutines.android.AndroidDispatcherFactory;

public final class CoroutineServiceLoader {

  public static Iterator loadExceptionHandlers() {
    try {
      return Arrays.asList(
        new CoroutineExceptionHandler[]{new AndroidExceptionPreHandler()}
      ).iterator();
    } catch (Throwable e) {
      // Any Throwable, even an Error thrown during construction, is rethrown as
      // ServiceConfigurationError that keeps its message and cause.
      throw new ServiceConfigurationError(e.getMessage(), e);
    }
  }

  public static Iterator loadMainDispatcherFactories() {
    try {
      return Arrays.asList(
        new MainDispatcherFactory[]{new AndroidDispatcherFactory()}
      ).iterator();
    } catch (Throwable e) {
      throw new ServiceConfigurationError(e.getMessage(), e);
    }
  }

}
