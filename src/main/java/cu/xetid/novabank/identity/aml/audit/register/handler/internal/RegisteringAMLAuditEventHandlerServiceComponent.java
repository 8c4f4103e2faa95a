/*
 * OSGi declarative-services component that, on activation, publishes a new
 * RegisteringAMLAuditEventHandler as an AbstractEventHandler service. It also copies the host's
 * RealmService into the shared RegisteringAMLAuditEventHandlerDataHolder singleton. The
 * RealmService reference is mandatory, so activation waits until one is bound. Because the
 * reference is dynamic, it can be rebound while the component runs.
 */
package cu.xetid.novabank.identity.aml.audit.register.handler.internal;

import cu.xetid.novabank.identity.aml.audit.register.handler.RegisteringAMLAuditEventHandler;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.osgi.service.component.ComponentContext;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;
import org.wso2.carbon.identity.event.handler.AbstractEventHandler;
import org.wso2.carbon.user.core.service.RealmService;

/**
 * Componente OSGi que registra el handler en WSO2 IS y recibe el RealmService del host.
 */
@Component(immediate = true)
public class RegisteringAMLAuditEventHandlerServiceComponent {

    private static final Log log = LogFactory.getLog(RegisteringAMLAuditEventHandlerServiceComponent.class);

    @Activate
    protected void activate(ComponentContext context) {
        // The service is registered under the AbstractEventHandler class name with no properties;
        // the event framework looks handlers up by that name.
        context.getBundleContext().registerService(AbstractEventHandler.class.getName(),
                new RegisteringAMLAuditEventHandler(), null);
        log.info("RegisteringAMLAuditEventHandler registrado correctamente.");
    }

    @Reference(name = "realm.service", service = RealmService.class, cardinality = ReferenceCardinality.MANDATORY,
            policy = ReferencePolicy.DYNAMIC, unbind = "unsetRealmService")
    protected void setRealmService(RealmService realmService) {
        RegisteringAMLAuditEventHandlerDataHolder.getInstance().setRealmService(realmService);
    }

    protected void unsetRealmService(RealmService realmService) {
        // This clears the holder whichever instance is unbound, so the holder yields null until
        // the next bind.
        RegisteringAMLAuditEventHandlerDataHolder.getInstance().setRealmService(null);
    }
}
