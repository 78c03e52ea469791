/*
 * Defines a closed family of error values that the SDK can pass through Android Parcels, each
 * carrying an optional message. UnexpectedException, ProcessCancelledByUserException and
 * NotFoundProviderException extend EvteTraError directly, and the rest nest under
 * UnexpectedException, ApiExceptionException or UnexpectedApiExceptionException, so an is check on
 * a middle type matches a whole group. Each type writes itself with writeToParcel and is rebuilt
 * by its own CREATOR, and the two sides must agree on layout. Free-text errors write their message
 * string, fixed-text errors write a placeholder int and get their text back from the constructor,
 * and NotFoundMetaMessageException writes only its HTTP code.
 */
package com.evtetra.sdk.base

import android.os.Parcel
import android.os.Parcelable

/**
 * The base is Parcelable but not a Throwable, so these are values to return or put in a Parcel,
 * not to throw. Because it is sealed, a when over its direct subclasses can be exhaustive without
 * an else branch. message is open so that each subclass can redeclare it as its own constructor
 * property, and the value passed up here is the same one.
 */
sealed class EvteTraError(open val message: String?) : Parcelable {


    /**
     * Open base for most errors in this file. The default empty message applies only when the
     * argument is left out. An explicit null, including one read back from a parcel, stays null.
     */
    open class UnexpectedException(override val message: String? = "") : EvteTraError(message) {
        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<UnexpectedException> {
                override fun createFromParcel(parcel: Parcel): UnexpectedException {
                    // readString gives back whatever writeToParcel wrote, null included, so the
                    // message survives the round trip unchanged.
                    return UnexpectedException(parcel.readString())
                }

                override fun newArray(size: Int): Array<UnexpectedException?> {
                    // newArray returns a null-filled array of the requested size, which Parcel
                    // uses when reading a typed array of this error.
                    return arrayOfNulls(size)
                }
            }
        }

        /**
         * Returns 0 because no file descriptors are written. Subclasses that extend
         * UnexpectedException inherit this, and those that redeclare it also return 0.
         */
        override fun describeContents(): Int = 0

        /**
         * The message is the whole state, so one string is the full parcel layout.
         * createFromParcel above must read exactly one string.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(message)
        }
    }

    /**
     * Fixed empty message and no fields, so no text travels in the parcel. It is not a data class,
     * so equality is by identity: two ParseException instances, including one rebuilt from a
     * parcel, are not equal. Test with is instead of ==.
     */
    class ParseException : UnexpectedException("") {
        companion object CREATOR : Parcelable.Creator<ParseException> {
            override fun createFromParcel(parcel: Parcel): ParseException {
                // The value is thrown away but must still be read. Reading it consumes the int
                // that writeToParcel wrote, which keeps the read position in step with the write
                // for anything that follows in the same parcel.
                parcel.readInt()
                return ParseException()
            }

            override fun newArray(size: Int): Array<ParseException?> {
                return arrayOfNulls(size)
            }
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            // Writes a placeholder 1 rather than nothing. The paired createFromParcel reads one
            // int back, so changing only one side would shift the read position of the parcel.
            parcel.writeInt(1)
        }
    }

    /**
     * As a data class, it gets equals, hashCode and toString from message, so two instances with
     * the same text compare equal, also after a parcel round trip. It inherits describeContents
     * from UnexpectedException.
     */
    data class UnknowException(override val message: String?) : UnexpectedException(message) {
        companion object CREATOR : Parcelable.Creator<UnknowException> {
            override fun createFromParcel(parcel: Parcel): UnknowException {
                return UnknowException(parcel.readString())
            }

            override fun newArray(size: Int): Array<UnknowException?> {
                return arrayOfNulls(size)
            }
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(message)
        }
    }

    /**
     * Sits outside UnexpectedException, so an is UnexpectedException check does not match a user
     * cancellation. Its message is fixed, so its parcel holds only a placeholder int.
     */
    class ProcessCancelledByUserException : EvteTraError("Process cancelled by user") {
        companion object CREATOR : Parcelable.Creator<ProcessCancelledByUserException> {
            override fun createFromParcel(parcel: Parcel): ProcessCancelledByUserException {
                // Consumes the placeholder to keep the parcel position aligned, then returns a new
                // instance that carries the fixed text.
                parcel.readInt()
                return ProcessCancelledByUserException()
            }

            override fun newArray(size: Int): Array<ProcessCancelledByUserException?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * Required here because this class extends EvteTraError directly, and Parcelable leaves
         * describeContents abstract. The UnexpectedException subclasses inherit it instead.
         */
        override fun describeContents(): Int = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(1)
        }
    }


    /**
     * Open middle tier. Every type from NotFoundGeneralException through
     * NotFoundBundleIdInServerException, together with NotFoundErrorCodeException,
     * NotFoundMetaException and the UnexpectedApiExceptionException branch, is both an
     * ApiExceptionException and an UnexpectedException. It can also be created directly with free
     * text.
     */
    open class ApiExceptionException(override val message: String?) : UnexpectedException(message) {
        /**
         * Each subclass declares its own CREATOR companion. That way, reading a parcel builds that
         * exact subclass and reads the same kind of value its writeToParcel wrote. This one builds
         * a plain ApiExceptionException.
         */
        companion object CREATOR : Parcelable.Creator<ApiExceptionException> {
            override fun createFromParcel(parcel: Parcel): ApiExceptionException {
                return ApiExceptionException(parcel.readString())
            }

            override fun newArray(size: Int): Array<ApiExceptionException?> {
                return arrayOfNulls(size)
            }
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(message)
        }
    }

    /**
     * From here on, the data classes share one layout: the message as a single string, read back
     * into the constructor. Their explicit describeContents returns the same 0 they would
     * otherwise inherit.
     */
    data class NotFoundGeneralException(override val message: String?) : ApiExceptionException(message) {
        companion object CREATOR : Parcelable.Creator<NotFoundGeneralException> {
            override fun createFromParcel(parcel: Parcel): NotFoundGeneralException {
                return NotFoundGeneralException(parcel.readString())
            }

            override fun newArray(size: Int): Array<NotFoundGeneralException?> {
                return arrayOfNulls(size)
            }
        }

        override fun describeContents(): Int = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(message)
        }
    }

    /**
     * Fixed text, so it writes a placeholder int instead of its message. Unlike the data classes
     * around it, it has no constructor property, so equality is by identity.
     */
    class NotFoundBundleIdException : ApiExceptionException("Bundle ID not found") {
        companion object CREATOR : Parcelable.Creator<NotFoundBundleIdException> {
            override fun createFromParcel(parcel: Parcel): NotFoundBundleIdException {
                // Consumes the placeholder written by writeToParcel. The text comes from the
                // constructor, not from the parcel.
                parcel.readInt()
                return NotFoundBundleIdException()
            }

            override fun newArray(size: Int): Array<NotFoundBundleIdException?> {
                return arrayOfNulls(size)
            }
        }

        override fun describeContents(): Int = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(1)
        }
    }

    data class NotFoundNumberParseException(override val message: String?) : ApiExceptionException(message) {
        companion object CREATOR : Parcelable.Creator<NotFoundNumberParseException> {
            override fun createFromParcel(parcel: Parcel): NotFoundNumberParseException {
                return NotFoundNumberParseException(parcel.readString())
            }

            override fun newArray(size: Int): Array<NotFoundNumberParseException?> {
                return arrayOfNulls(size)
            }
        }

        override fun describeContents(): Int = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(message)
        }
    }

    data class NotFoundInvalidException(override val message: String?) : ApiExceptionException(message) {
        companion object CREATOR : Parcelable.Creator<NotFoundInvalidException> {
            override fun createFromParcel(parcel: Parcel): NotFoundInvalidException {
                return NotFoundInvalidException(parcel.readString())
            }

            override fun newArray(size: Int): Array<NotFoundInvalidException?> {
                return arrayOfNulls(size)
            }
        }

        override fun describeContents(): Int = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(message)
        }
    }

    data class NotFoundClientDeviceIdException(override val message: String?) : ApiExceptionException(message) {
        companion object CREATOR : Parcelable.Creator<NotFoundClientDeviceIdException> {
            override fun createFromParcel(parcel: Parcel): NotFoundClientDeviceIdException {
                return NotFoundClientDeviceIdException(parcel.readString())
            }

            override fun newArray(size: Int): Array<NotFoundClientDeviceIdException?> {
                return arrayOfNulls(size)
            }
        }

        override fun describeContents(): Int = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(message)
        }
    }

    /**
     * As with its siblings, message is the only data carried. Which case occurred is known from
     * the type alone, so these types must stay distinct classes rather than share one class with a
     * code field.
     */
    data class ForbiddenClientKeyNotFoundException(override val message: String?) : ApiExceptionException(message) {
        companion object CREATOR : Parcelable.Creator<ForbiddenClientKeyNotFoundException> {
            override fun createFromParcel(parcel: Parcel): ForbiddenClientKeyNotFoundException {
                return ForbiddenClientKeyNotFoundException(parcel.readString())
            }

            override fun newArray(size: Int): Array<ForbiddenClientKeyNotFoundException?> {
                return arrayOfNulls(size)
            }
        }

        override fun describeContents(): Int = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(message)
        }
    }

    data class ForbiddenSignatureMismathException(override val message: String?) : ApiExceptionException(message) {
        companion object CREATOR : Parcelable.Creator<ForbiddenSignatureMismathException> {
            override fun createFromParcel(parcel: Parcel): ForbiddenSignatureMismathException {
                // The constructor takes String?, so a null message written by writeToParcel comes
                // back as null rather than as text.
                return ForbiddenSignatureMismathException(parcel.readString())
            }

            override fun newArray(size: Int): Array<ForbiddenSignatureMismathException?> {
                return arrayOfNulls(size)
            }
        }

        override fun describeContents(): Int = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(message)
        }
    }

    data class ForbiddenValidationTypeException(override val message: String?) : ApiExceptionException(message) {
        companion object CREATOR : Parcelable.Creator<ForbiddenValidationTypeException> {
            override fun createFromParcel(parcel: Parcel): ForbiddenValidationTypeException {
                return ForbiddenValidationTypeException(parcel.readString())
            }

            override fun newArray(size: Int): Array<ForbiddenValidationTypeException?> {
                return arrayOfNulls(size)
            }
        }

        override fun describeContents(): Int = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(message)
        }
    }

    data class ForbiddenNumberBannedException(override val message: String?) : ApiExceptionException(message) {
        companion object CREATOR : Parcelable.Creator<ForbiddenNumberBannedException> {
            override fun createFromParcel(parcel: Parcel): ForbiddenNumberBannedException {
                return ForbiddenNumberBannedException(parcel.readString())
            }

            override fun newArray(size: Int): Array<ForbiddenNumberBannedException?> {
                return arrayOfNulls(size)
            }
        }

        override fun describeContents(): Int = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(message)
        }
    }

    data class ForbiddenNoWaitingOtpValidationException(override val message: String?) : ApiExceptionException(message) {
        companion object CREATOR : Parcelable.Creator<ForbiddenNoWaitingOtpValidationException> {
            override fun createFromParcel(parcel: Parcel): ForbiddenNoWaitingOtpValidationException {
                return ForbiddenNoWaitingOtpValidationException(parcel.readString())
            }

            override fun newArray(size: Int): Array<ForbiddenNoWaitingOtpValidationException?> {
                return arrayOfNulls(size)
            }
        }

        override fun describeContents(): Int = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(message)
        }
    }

    data class ForbiddenOtpPasswordInvalidException(override val message: String?) : ApiExceptionException(message) {
        companion object CREATOR : Parcelable.Creator<ForbiddenOtpPasswordInvalidException> {
            override fun createFromParcel(parcel: Parcel): ForbiddenOtpPasswordInvalidException {
                return ForbiddenOtpPasswordInvalidException(parcel.readString())
            }

            override fun newArray(size: Int): Array<ForbiddenOtpPasswordInvalidException?> {
                return arrayOfNulls(size)
            }
        }

        override fun describeContents(): Int = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(message)
        }
    }

    /**
     * Same layout as the other free-text data classes. Adding a field here would mean writing it
     * in writeToParcel and reading it in createFromParcel in the same order.
     */
    data class ForbiddenMaxTryCountException(override val message: String?) : ApiExceptionException(message) {
        companion object CREATOR : Parcelable.Creator<ForbiddenMaxTryCountException> {
            override fun createFromParcel(parcel: Parcel): ForbiddenMaxTryCountException {
                return ForbiddenMaxTryCountException(parcel.readString())
            }

            override fun newArray(size: Int): Array<ForbiddenMaxTryCountException?> {
                return arrayOfNulls(size)
            }
        }

        override fun describeContents(): Int = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(message)
        }
    }

    data class ForbiddenEncryptionRequiredException(override val message: String?) : ApiExceptionException(message) {
        companion object CREATOR : Parcelable.Creator<ForbiddenEncryptionRequiredException> {
            override fun createFromParcel(parcel: Parcel): ForbiddenEncryptionRequiredException {
                return ForbiddenEncryptionRequiredException(parcel.readString())
            }

            override fun newArray(size: Int): Array<ForbiddenEncryptionRequiredException?> {
                return arrayOfNulls(size)
            }
        }

        override fun describeContents(): Int = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(message)
        }
    }

    data class ForbiddenNotFoundSuccessValidationException(override val message: String?) : ApiExceptionException(message) {
        companion object CREATOR : Parcelable.Creator<ForbiddenNotFoundSuccessValidationException> {
            override fun createFromParcel(parcel: Parcel): ForbiddenNotFoundSuccessValidationException {
                return ForbiddenNotFoundSuccessValidationException(parcel.readString())
            }

            override fun newArray(size: Int): Array<ForbiddenNotFoundSuccessValidationException?> {
                return arrayOfNulls(size)
            }
        }

        override fun describeContents(): Int = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(message)
        }
    }

    data class ForbiddenExpiredValidationException(override val message: String?) : ApiExceptionException(message) {
        companion object CREATOR : Parcelable.Creator<ForbiddenExpiredValidationException> {
            override fun createFromParcel(parcel: Parcel): ForbiddenExpiredValidationException {
                return ForbiddenExpiredValidationException(parcel.readString())
            }

            override fun newArray(size: Int): Array<ForbiddenExpiredValidationException?> {
                return arrayOfNulls(size)
            }
        }

        override fun describeContents(): Int = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(message)
        }
    }

    data class ForbiddenApplicationNotFoundException(override val message: String?) : ApiExceptionException(message) {
        companion object CREATOR : Parcelable.Creator<ForbiddenApplicationNotFoundException> {
            override fun createFromParcel(parcel: Parcel): ForbiddenApplicationNotFoundException {
                return ForbiddenApplicationNotFoundException(parcel.readString())
            }

            override fun newArray(size: Int): Array<ForbiddenApplicationNotFoundException?> {
                return arrayOfNulls(size)
            }
        }

        override fun describeContents(): Int = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(message)
        }
    }

    data class InsufficientBalanceException(override val message: String?) : ApiExceptionException(message) {
        companion object CREATOR : Parcelable.Creator<InsufficientBalanceException> {
            override fun createFromParcel(parcel: Parcel): InsufficientBalanceException {
                return InsufficientBalanceException(parcel.readString())
            }

            override fun newArray(size: Int): Array<InsufficientBalanceException?> {
                return arrayOfNulls(size)
            }
        }

        override fun describeContents(): Int = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(message)
        }
    }

    data class LimitErrorException(override val message: String?) : ApiExceptionException(message) {
        companion object CREATOR : Parcelable.Creator<LimitErrorException> {
            override fun createFromParcel(parcel: Parcel): LimitErrorException {
                return LimitErrorException(parcel.readString())
            }

            override fun newArray(size: Int): Array<LimitErrorException?> {
                return arrayOfNulls(size)
            }
        }

        override fun describeContents(): Int = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(message)
        }
    }

    data class InternalServerErrorException(override val message: String?) : ApiExceptionException(message) {
        companion object CREATOR : Parcelable.Creator<InternalServerErrorException> {
            override fun createFromParcel(parcel: Parcel): InternalServerErrorException {
                return InternalServerErrorException(parcel.readString())
            }

            override fun newArray(size: Int): Array<InternalServerErrorException?> {
                return arrayOfNulls(size)
            }
        }

        override fun describeContents(): Int = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(message)
        }
    }

    /**
     * Carries free text, unlike NotFoundBundleIdException. The two differ in parcel layout as well
     * as in type: a string here, a placeholder int there.
     */
    data class NotFoundBundleIdInServerException(override val message: String?) : ApiExceptionException(message) {
        companion object CREATOR : Parcelable.Creator<NotFoundBundleIdInServerException> {
            override fun createFromParcel(parcel: Parcel): NotFoundBundleIdInServerException {
                return NotFoundBundleIdInServerException(parcel.readString())
            }

            override fun newArray(size: Int): Array<NotFoundBundleIdInServerException?> {
                return arrayOfNulls(size)
            }
        }

        override fun describeContents(): Int = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(message)
        }
    }


    /**
     * Open third tier under ApiExceptionException. NotFoundNetworkConstantException and
     * NotFoundMetaMessageException extend it, so an is check on this type matches both, as well as
     * plain instances built with free text.
     */
    open class UnexpectedApiExceptionException(override val message: String?) : ApiExceptionException(message) {

        /**
         * This CREATOR always builds the base type. The two subclasses replace it with their own
         * because their layouts differ: one writes a placeholder int and the other an HTTP code.
         */
        companion object CREATOR : Parcelable.Creator<UnexpectedApiExceptionException> {
            override fun createFromParcel(parcel: Parcel): UnexpectedApiExceptionException {
                return UnexpectedApiExceptionException(parcel.readString())
            }

            override fun newArray(size: Int): Array<UnexpectedApiExceptionException?> {
                return arrayOfNulls(size)
            }
        }

        override fun describeContents(): Int = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(message)
        }
    }

    /**
     * Extends UnexpectedException directly, not ApiExceptionException, so it does not match an is
     * ApiExceptionException check even though it sits among the API errors. Fixed text,
     * placeholder int.
     */
    class NotFoundSessionIdException : UnexpectedException("Session ID not found") {
        companion object CREATOR : Parcelable.Creator<NotFoundSessionIdException> {
            override fun createFromParcel(parcel: Parcel): NotFoundSessionIdException {
                parcel.readInt()
                return NotFoundSessionIdException()
            }

            override fun newArray(size: Int): Array<NotFoundSessionIdException?> {
                return arrayOfNulls(size)
            }
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(1)
        }
    }

    /**
     * Fixed text with no constructor parameters. Each read builds a new instance, and comparisons
     * go by identity, as with NotFoundMetaException below.
     */
    class NotFoundErrorCodeException : ApiExceptionException("Meta object is not null, but ErrorCode is null") {
        companion object CREATOR : Parcelable.Creator<NotFoundErrorCodeException> {
            override fun createFromParcel(parcel: Parcel): NotFoundErrorCodeException {
                // Discards the placeholder only after reading it, so the parcel stays aligned with
                // what writeToParcel produced.
                parcel.readInt()
                return NotFoundErrorCodeException()
            }

            override fun newArray(size: Int): Array<NotFoundErrorCodeException?> {
                return arrayOfNulls(size)
            }
        }

        override fun describeContents(): Int = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(1)
        }
    }

    class NotFoundMetaException : ApiExceptionException("Meta object is null") {
        companion object CREATOR : Parcelable.Creator<NotFoundMetaException> {
            override fun createFromParcel(parcel: Parcel): NotFoundMetaException {
                parcel.readInt()
                return NotFoundMetaException()
            }

            override fun newArray(size: Int): Array<NotFoundMetaException?> {
                return arrayOfNulls(size)
            }
        }

        override fun describeContents(): Int = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(1)
        }
    }

    /**
     * Fixed-text subtype of UnexpectedApiExceptionException. It inherits describeContents from
     * there rather than redeclaring it, and it replaces the string layout with a placeholder int.
     */
    class NotFoundNetworkConstantException : UnexpectedApiExceptionException("Meta's ErrorCode not found in constants") {
        companion object CREATOR : Parcelable.Creator<NotFoundNetworkConstantException> {
            override fun createFromParcel(parcel: Parcel): NotFoundNetworkConstantException {
                parcel.readInt()
                return NotFoundNetworkConstantException()
            }

            override fun newArray(size: Int): Array<NotFoundNetworkConstantException?> {
                return arrayOfNulls(size)
            }
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(1)
        }
    }

    /**
     * Only httpCode is a data-class property, so equals and hashCode compare the code, and
     * message, inherited from the superclass, is derived from it. For example, httpCode 500 gives
     * the message Http code is 500 but Error Message not found, and any two instances with code
     * 500 are equal.
     */
    data class NotFoundMetaMessageException(val httpCode: Int) : UnexpectedApiExceptionException(
        String.format("Http code is %d but Error Message not found", httpCode)
    ) {
        companion object CREATOR : Parcelable.Creator<NotFoundMetaMessageException> {
            override fun createFromParcel(parcel: Parcel): NotFoundMetaMessageException {
                // Rebuilds from the code alone. The int read here goes back through the
                // constructor, which formats the same message again, so the text never needs to be
                // in the parcel.
                return NotFoundMetaMessageException(parcel.readInt())
            }

            override fun newArray(size: Int): Array<NotFoundMetaMessageException?> {
                return arrayOfNulls(size)
            }
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            // Writes the code rather than the message. This single int is the whole layout that
            // createFromParcel expects.
            parcel.writeInt(httpCode)
        }
    }

    /**
     * Extends EvteTraError directly, so it defines describeContents itself. Its parcel holds
     * only a placeholder int.
     */
    class NotFoundProviderException : EvteTraError("No installed provider app") {
        override fun describeContents(): Int = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(1)
        }

        /**
         * Declared after the members, unlike in the other types. Placement does not matter: a
         * companion named CREATOR still becomes the static field that Parcel looks up.
         */
        companion object CREATOR : Parcelable.Creator<NotFoundProviderException> {
            override fun createFromParcel(parcel: Parcel): NotFoundProviderException {
                // Reads the placeholder so that the parcel position matches the single int written
                // above. The fixed text comes from the constructor.
                parcel.readInt()
                return NotFoundProviderException()
            }

            override fun newArray(size: Int): Array<NotFoundProviderException?> {
                return arrayOfNulls(size)
            }
        }
    }

}
