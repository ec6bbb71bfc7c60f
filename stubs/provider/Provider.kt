// Stand-in for the component-provider library types that app.config uses (outside code): marker interfaces.
package provider

interface ComponentProvider

interface ProviderContext
