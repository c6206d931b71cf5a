/*
 * Exception that carries a C4TExceptionCode and turns it into a localized message through
 * C4TApplicationResources. getError gives the full text and getShortError the short one. For
 * C4TPackageSize, the full text is filled with the tender's size limit. Constructors that take no
 * code set C4TUnknown, so getError and getShortError always have a category to switch on.
 */
package com.renriren.eprocurement.tools.c4t.preparation.exception;

import com.renriren.eprocurement.tools.c4t.ApplicationSingleton;
import com.renriren.eprocurement.tools.c4t.preparation.utils.C4TApplicationResources;
import com.renriren.eprocurement.tools.c4t.preparation.xstream.C4TBody;

public class C4TException extends Exception {


    /**
     * Package-private and replaceable through setErrorCode. Both message methods switch on it, so
     * it must not be null when they run, because switching on a null enum throws
     * NullPointerException.
     */
    C4TExceptionCode errorCode;

    public C4TException(){
        errorCode=C4TExceptionCode.C4TUnknown;
    }

    public C4TException(C4TExceptionCode err,Exception e){
        super(e);
        errorCode=err;
    }

    public C4TException(C4TExceptionCode err){
                errorCode=err;
    }

    /**
     * The given text becomes the exception's message, but getError and getShortError ignore it and
     * report the C4TUnknown labels.
     */
    public C4TException(String msgKey) {
        super(msgKey);
        errorCode=C4TExceptionCode.C4TUnknown;
    }

    public String getError(){
        switch(errorCode){
            case C4TXMLParsing:
                return C4TApplicationResources.getLabel("c4t.exception.error.xmlparsing");
            case C4TEncrypting:
                return C4TApplicationResources.getLabel("c4t.exception.error.encrypting");
            case C4TFileIO:
                return C4TApplicationResources.getLabel("c4t.exception.error.file.IO");
            case C4TPackageSize:                
                // The limit defaults to the packaged property. It is replaced by the tender body's
                // own value when that value is neither null nor empty. For example, property "50"
                // with body value "" gives "50", and body value "20" gives "20".
                String size=C4TApplicationResources.PACK_PROPS.getProperty("max.allowed.tender.package.size");                
                // The application singleton's body must be a C4TBody here, or the cast throws
                // ClassCastException.
                C4TBody body=(C4TBody)ApplicationSingleton.getInstance().getBody();
                if((body.getTenderPackageMaxSize() != null)&&(!"".equals(body.getTenderPackageMaxSize()))){
                    size=body.getTenderPackageMaxSize();
                }
                // The chosen limit is passed as the single argument of the package-size label.
                return C4TApplicationResources.getLabel("c4t.exception.error.package.size", new String[]{size});
            case C4TNoError:
                return C4TApplicationResources.getLabel("c4t.exception.error.no.error");                
            case C4TUnknown:
                return C4TApplicationResources.getLabel("c4t.exception.error.unknown");
            // Each of the six current codes has its own case, so this branch runs only if the enum
            // gains a new constant.
            default:
                return C4TApplicationResources.getLabel("c4t.exception.error");
        }
    }

    public String getShortError(){
        switch(errorCode){
            case C4TXMLParsing:
                return C4TApplicationResources.getLabel("c4t.exception.error.short.xmlparsing");
            case C4TEncrypting:
                return C4TApplicationResources.getLabel("c4t.exception.error.short.encrypting");
            case C4TFileIO:
                return C4TApplicationResources.getLabel("c4t.exception.error.short.file.IO");
            case C4TPackageSize:
                return C4TApplicationResources.getLabel("c4t.exception.error.short.package.size");
            case C4TNoError:
                 return C4TApplicationResources.getLabel("c4t.exception.error.short.no.error");
            case C4TUnknown:
                return C4TApplicationResources.getLabel("c4t.exception.error.short.unknown");
            // Reached only for codes added to the enum later. It reuses the generic full-message
            // label, since there is no short generic label.
            default:
                return C4TApplicationResources.getLabel("c4t.exception.error");
        }
    }

    public C4TExceptionCode getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(C4TExceptionCode errorCode) {
        this.errorCode = errorCode;
    }

}
