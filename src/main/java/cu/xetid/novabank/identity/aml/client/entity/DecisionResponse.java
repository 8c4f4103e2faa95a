/*
 * Gson target for Marble's decision reply, holding the total score, each rule's result and the
 * echoed trigger_object. rule_id and trigger_object map from snake_case names.
 */
package cu.xetid.novabank.identity.aml.client.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

import lombok.Getter;

/**
 * Respuesta de Marble a una consulta de decisión de riesgo.
 */
@Getter
public class DecisionResponse {

    private int score;
    private List<Rule> rules;

    @SerializedName("trigger_object")
    private Map<String, Object> triggerObject;

    @Getter
    public static class Rule {

        @SerializedName("rule_id")
        private String id;
        private boolean result;
    }
}
