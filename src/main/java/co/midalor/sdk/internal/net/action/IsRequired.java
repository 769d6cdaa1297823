package co.midalor.sdk.internal.net.action;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a public field of a request entity that must be filled before the request is sent.
 * IAction.RequestEntityBuilder.isHasAllRequiredData checks it by its type.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface IsRequired {

	public static enum Type {
		/** a non-empty String */
		STRING,
		/** an int year above zero */
		DATE_YEAR,
		/** an int month from 1 to 12 */
		DATE_MONTH
	}

	boolean value() default true;

	Type type() default Type.STRING;
}
