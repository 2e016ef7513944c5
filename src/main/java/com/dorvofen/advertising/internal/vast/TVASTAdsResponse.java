/*
 * Turns a raw server response string into a TVASTAdsResponse that keeps the original text and the
 * parsed ad. The builder rejects blank input, parses the text with VASTParser through a
 * StringReader, and stores the resulting TVASTAd on a new response. XML, I/O and VAST parser
 * failures are each rethrown as AdResponseException tagged with the outer class name.
 */
package com.dorvofen.advertising.internal.vast;

import com.dorvofen.advertising.internal.AdResponseBase;
import com.dorvofen.advertising.internal.AdResponseException;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParserException;

public class TVASTAdsResponse extends AdResponseBase {

    public static class TVASTAdsResponseBuilder implements
            AdResponseBase.Builder {

        @Override
        public TVASTAdsResponse buildFromString(String response) throws AdResponseException {

            // Null or whitespace-only input fails here, before any reader or parser is created.
            if (response == null || response.trim().isEmpty()) {
                throw new AdResponseException("Server returned an empty response.");
            }

            Reader in = null;
            try {
                in = new StringReader(response);
                final TVASTAd vastAd = new VASTParser().parseVAST(in, null);
                // The unparsed string is passed to the base class, so callers keep the raw
                // response next to the parsed ad.
                TVASTAdsResponse r = new TVASTAdsResponse(response);
                r.setAd(vastAd);
                return r;
            } catch (XmlPullParserException e) {
                throw new AdResponseException(TAG, e);
            } catch (IOException e) {
                throw new AdResponseException(TAG, e);
            } catch (VASTParser.VASTParserException e) {
                throw new AdResponseException(TAG, e);
            } finally {
                // The reader is closed whether parsing succeeded or threw, and a failure while
                // closing is dropped so it cannot replace the result or the exception already
                // thrown.
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException ignored) {}
                }
            }
        }
    }

    /**
     * Also used by the nested builder as the tag for wrapped parse exceptions.
     */
    private static final String TAG = TVASTAdsResponse.class.getSimpleName();

    private TVASTAd vastAd;

    public TVASTAdsResponse(String stringData) {
        super(stringData);
    }

    public TVASTAd getAd() {
        return vastAd;
    }

    public void setAd(TVASTAd vastAd) {
        this.vastAd = vastAd;
    }

}
