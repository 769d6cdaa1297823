/*
 * Plain data holder for one row of APP_DATA_KEY: a string key plus four nullable Boolean flags.
 * AppDataKeyDao fills and reads it, storing each flag as 1, 0 or SQL NULL.
 */
package co.midalor.sdk.internal.dao;

/**
 * An app data (save) key of the current user with its selection flags. Entity mapped to table
 * APP_DATA_KEY.
 */
public class AppDataKey {

    /**
     * Null until the row is inserted; AppDataKeyDao then sets it to the SQLite row id, so a null
     * id means the entity has not been stored yet.
     */
    private Long id;
    private String key;
    /**
     * Each flag is a boxed Boolean so that a stored NULL stays distinct from false; a caller
     * unboxing one must check for null first or get a NullPointerException.
     */
    private Boolean selected;
    private Boolean rejected;
    private Boolean unresolved;
    private Boolean lastSelected;

    public AppDataKey() {
    }

    public AppDataKey(Long id) {
        this.id = id;
    }

    public AppDataKey(Long id, String key, Boolean selected, Boolean rejected, Boolean unresolved, Boolean lastSelected) {
        this.id = id;
        this.key = key;
        this.selected = selected;
        this.rejected = rejected;
        this.unresolved = unresolved;
        this.lastSelected = lastSelected;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public Boolean getSelected() {
        return selected;
    }

    public void setSelected(Boolean selected) {
        this.selected = selected;
    }

    public Boolean getRejected() {
        return rejected;
    }

    public void setRejected(Boolean rejected) {
        this.rejected = rejected;
    }

    public Boolean getUnresolved() {
        return unresolved;
    }

    public void setUnresolved(Boolean unresolved) {
        this.unresolved = unresolved;
    }

    public Boolean getLastSelected() {
        return lastSelected;
    }

    public void setLastSelected(Boolean lastSelected) {
        this.lastSelected = lastSelected;
    }

}
