/*
 * Builds a ModuleContext from an OfflineModule's info and a coroutine scope by passing both to the
 * superclass.
 */
package app.offline.module;

import com.ixmeto.offlinemodule.ModuleContext;
import com.ixmeto.offlinemodule.OfflineModule;

import kotlinx.coroutines.CoroutineScope;

public final class OfflineModuleContext
  extends ModuleContext
{
  public OfflineModuleContext(OfflineModule info, CoroutineScope coroutineScope)
  {
    super(info, coroutineScope);
  }
}
