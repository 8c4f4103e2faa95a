/*
 * Holds one shared, eagerly created instance carrying a RealmService reference; getInstance always
 * returns that same object, and Lombok generates its getter and setter.
 */
package cu.xetid.novabank.identity.aml.audit.register.handler.internal;

import lombok.Getter;
import lombok.Setter;

import org.wso2.carbon.user.core.service.RealmService;

public class RegisteringAMLAuditEventHandlerDataHolder {

    private static final RegisteringAMLAuditEventHandlerDataHolder instance = new RegisteringAMLAuditEventHandlerDataHolder();

    @Getter
    @Setter
    private RealmService realmService;

    public static RegisteringAMLAuditEventHandlerDataHolder getInstance() {
        return instance;
    }

}
