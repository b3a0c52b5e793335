// Stand-in for a module of the crash-report and analytics kit (obfuscated name in the app; no such service here).
package app.filters;

public class ServiceModule {
}
