// Stand-in for the signed Core runtime (not in this repository): maps callback facts to commands.
package com.tapsdk.tapad.internal.runtime;

import com.tapsdk.tapad.group.adapter.AdapterAdSession;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

public final class MediationRuntimeCoreBridge {
    private static final String[] REWARD_KEYS =
            {"success", "amount", "name", "code", "message", "reward_source"};

    public interface RewardCallbackCommandReceiver {
        void onCommand(JSONObject command);

        default void onError(int operationFailure) {
        }
    }

    private MediationRuntimeCoreBridge() {
    }

    /** Answers on the main thread with {"name", "payload"}, or onError(1) for an unknown event. */
    public static void resolveRewardCallback(JSONObject fact, RewardCallbackCommandReceiver receiver) {
        String event = fact.optString("event");
        String name = event.equals("show") ? "onAdShow"
                : event.equals("click") ? "onAdClick"
                : event.equals("provider_close") ? "evaluateProviderClose"
                : event.equals("close") ? "onAdClose"
                : event.equals("reward") ? "onRewardVerify" : null;
        JSONObject command = new JSONObject();
        try {
            JSONObject payload = new JSONObject();
            command.put("name", name).put("payload", payload);
            if (event.equals("reward")) {
                for (String key : REWARD_KEYS) {
                    payload.putOpt(key, fact.opt(key));
                }
                command.putOpt("submit_reward_verification", fact.opt("success"));
            }
        } catch (JSONException e) {
            name = null;
        }
        boolean known = name != null;
        DirichletRuntime.onMain(() -> {
            if (known) {
                receiver.onCommand(command);
            } else {
                receiver.onError(1);
            }
        });
    }

    public static byte[] normalizeProviderCreative(String kind, String creativeId,
                                                   AdapterAdSession session, long expiresAt) {
        try {
            return new JSONObject().put("kind", kind).put("creative_id", creativeId)
                    .put("expires_at", expiresAt).put("price", session.getPrice())
                    .put("metadata", new JSONObject(session.getMetadata()))
                    .toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
