/*
 * Captures UpgradeResp as a Type for JsonUtils.fromJson in UpgradeCallback.
 */
package app.upgrade;

import com.ixmeto.library.upgrade.entity.UpgradeResp;

import com.google.gson.reflect.TypeToken;

public final class UpgradeRespTypeToken extends TypeToken<UpgradeResp> {
}
