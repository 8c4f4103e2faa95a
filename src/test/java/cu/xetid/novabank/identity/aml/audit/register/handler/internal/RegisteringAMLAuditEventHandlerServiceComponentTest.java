/*
 * Activates the component with a mocked ComponentContext whose BundleContext is also a mock. It
 * then verifies a single registerService call with the AbstractEventHandler class name, a
 * RegisteringAMLAuditEventHandler instance and null properties.
 */
package cu.xetid.novabank.identity.aml.audit.register.handler.internal;

import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.ArgumentMatchers.isA;
import static org.mockito.ArgumentMatchers.isNull;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import cu.xetid.novabank.identity.aml.audit.register.handler.RegisteringAMLAuditEventHandler;

import org.junit.jupiter.api.Test;
import org.osgi.framework.BundleContext;
import org.osgi.service.component.ComponentContext;
import org.wso2.carbon.identity.event.handler.AbstractEventHandler;

class RegisteringAMLAuditEventHandlerServiceComponentTest {

    @Test
    void activationRegistersTheHandlerAsAnEventHandler() {
        BundleContext bundleContext = mock(BundleContext.class);
        ComponentContext context = mock(ComponentContext.class);
        // activate reaches the bundle context through the component context. Without this stub it
        // would get Mockito's default null and fail.
        when(context.getBundleContext()).thenReturn(bundleContext);

        new RegisteringAMLAuditEventHandlerServiceComponent().activate(context);

        verify(bundleContext).registerService(eq(AbstractEventHandler.class.getName()),
                isA(RegisteringAMLAuditEventHandler.class), isNull());
    }
}
