package unnamed;

public interface AdValidator {
    /**
     * Decides whether adItem is accepted for adModule.
     */
    boolean validate(AdModule adModule, AdItem adItem);
}
