package com.valtanix.browser.tidbits;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.GenericGenerator;

/**
 * One small named setting, such as the last main window size, kept in table "TidBit" as text
 * under the name of a {@link Names} constant.
 */
@Entity
@Table(name = "TidBit")
public class TidBit {

    public enum Names {
        LAST_WINDOW_WIDTH, LAST_WINDOW_HEIGHT, LAST_WINDOW_MAXIMIZED, LAST_WINDOW_MINIMIZED
    }

    @Id
    @GeneratedValue(generator = "increment")
    @GenericGenerator(name = "increment", strategy = "increment")
    private Long id;

    /**
     * Names.toString() of the setting; TidBitsDaoImpl looks rows up by it.
     */
    @Column(unique = true)
    private String name;

    private String value;

    public TidBit() {
    }

    public TidBit(Names name, int value) {
        this.name = name.toString();
        setValue(value);
    }

    public TidBit(Names name, boolean value) {
        this.name = name.toString();
        setValue(value);
    }

    /**
     * A value that is not a number reads as 0.
     */
    public int getInt() {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public boolean getBoolean() {
        return Boolean.parseBoolean(value);
    }

    public void setValue(int value) {
        this.value = Integer.toString(value);
    }

    public void setValue(boolean value) {
        this.value = Boolean.toString(value);
    }

    @Override
    public String toString() {
        return "TidBit{id=" + id + ", name='" + name + "', value='" + value + "'}";
    }
}
