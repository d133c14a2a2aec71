package app.core;

public final class SettingsFactoryFunction extends LambdaBase implements BinaryFunction {

    public static final SettingsFactoryFunction INSTANCE = new SettingsFactoryFunction();

    public SettingsFactoryFunction() {
        super(2);
    }

    @Override
    public Object invoke(Object o, Object o1) {
        DiScope scope = (DiScope) o;
        ScopeParameters params = (ScopeParameters) o1;
        // Resolves AppContextHolder by its class qualifier and returns the instance it holds.
        return ((AppServicesInstaller.AppContextHolder) scope.get(QualifierFactory.forClass(AppServicesInstaller.AppContextHolder.class), null, null)).instance;
    }
}
