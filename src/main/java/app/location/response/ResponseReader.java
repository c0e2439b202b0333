/*
 * Turns raw response bytes from a location service call either into a filled-in results builder or
 * into a thrown LocationException. readResponse walks a JSON object and fills the builder's
 * results list and summary. readError buffers the body onto the call, parses restJson1 error
 * details from the headers and body, and maps the error code to a specific exception deserializer
 * or a generic exception. It then attaches response metadata and throws. Both public entry points
 * only delegate to private helpers.
 */
package app.location.response;

import aws.sdk.kotlin.services.location.model.LocationException;

import calls.HttpCall;

import deser.FieldDescriptor;
import deser.FieldKind;
import deser.FieldTrait;
import deser.ObjectDescriptor;
import deser.PayloadDeserializer;

import errors.ErrorDetails;
import errors.ErrorMetadataWriter;
import errors.ResponseBuffering;

import exec.CallContext;

import http.HttpResponse;

import java.util.ArrayList;
import java.util.List;

import json.JsonBodyDeserializer;
import json.JsonFieldName;

import responses.ResultsResponse;

import restjson.RestJsonErrorParser;

public abstract class ResponseReader {
    /**
     * Keys missing from the body leave the matching builder setter uncalled; nothing else is
     * checked here.
     */
    public static final void readResponse(ResultsResponse.Builder builder, byte[] response) {
        deserializeResponse(builder, response);
    }

    /**
     * Never returns normally: every path through throwError ends in a throw, so no Void value is
     * ever produced.
     */
    public static final Void readError(CallContext context, HttpCall execution, byte[] response) {
        return throwError(context, execution, response);
    }

    private static final void deserializeResponse(ResultsResponse.Builder builder, byte[] response) {
        // One deserializer is shared by the struct iterator, the list iterator and the nested
        // Summary and item deserializers, so they all move through the same byte stream in turn.
        PayloadDeserializer deserializer = new JsonBodyDeserializer(response);
        FieldKind.ListKind listKind = FieldKind.ListKind.INSTANCE;
        FieldTrait[] resultsTraits = {new JsonFieldName("Results")};
        // The descriptors pair the JSON keys "Results" and "Summary" with a list kind and a struct
        // kind; their getIndex values are what findNextFieldIndex results are compared against
        // below.
        FieldDescriptor resultsDescriptor = new FieldDescriptor(listKind, resultsTraits);
        FieldKind.StructKind structKind = FieldKind.StructKind.INSTANCE;
        FieldTrait[] summaryTraits = {new JsonFieldName("Summary")};
        FieldDescriptor summaryDescriptor = new FieldDescriptor(structKind, summaryTraits);
        ObjectDescriptor.Companion companion = ObjectDescriptor.Companion;
        ObjectDescriptor.Builder objectBuilder = new ObjectDescriptor.Builder();
        objectBuilder.addField(resultsDescriptor);
        objectBuilder.addField(summaryDescriptor);
        // The descriptor passed here has both fields registered, so the iterator can report which
        // known field comes next.
        PayloadDeserializer.FieldIterator fields = deserializer.deserializeStruct(objectBuilder.build());
        // reads fields until none is left; unknown fields are skipped
        while (true) {
            // A null index marks the end of the object and leads to the only normal exit, the
            // return below.
            Integer index = fields.findNextFieldIndex();
            int resultsIndex = resultsDescriptor.getIndex();
            if (index == null || index.intValue() != resultsIndex) {
                int summaryIndex = summaryDescriptor.getIndex();
                if (index == null || index.intValue() != summaryIndex) {
                    if (index != null) {
                        fields.skipValue();
                        continue;
                    }
                    return;
                }
                // Summary is parsed in place from the shared deserializer; a repeated key calls
                // setSummary again with the later value.
                builder.setSummary(SummaryDeserializer.deserialize(deserializer));
                continue;
            }
            // Opens the Results array; each element is then read through the same shared
            // deserializer.
            PayloadDeserializer.ElementIterator elements = deserializer.deserializeList(resultsDescriptor);
            // A fresh list is built for each Results occurrence, so a repeated key replaces rather
            // than appends; for example [a, null, b] yields the two-item list [a, b].
            List list = new ArrayList<>();
            // null elements are consumed but not added
            while (elements.hasNextElement()) {
                if (elements.nextHasValue()) {
                    list.add(ResultItemDeserializer.deserialize(deserializer));
                    continue;
                }
                elements.deserializeNull();
            }
            builder.setResults(list);
        }
    }

    private static final Void throwError(CallContext context, HttpCall execution, byte[] response) {
        // Wraps the original response with the already-read bytes as its payload; the specific
        // exception deserializers and the metadata writer get this buffered form.
        HttpResponse bufferedResponse = ResponseBuffering.withPayload(execution.getResponse(), response);
        // Copies the call, keeping its other parts and swapping in the buffered response.
        HttpCall bufferedCall = HttpCall.copy$default(execution, null, bufferedResponse, 1, null);
        ErrorDetails details;
        try {
            // The error code and message come from the original headers plus the body bytes; any
            // exception here becomes a generic LocationException that keeps the cause.
            details = RestJsonErrorParser.INSTANCE.parse(execution.getResponse().getHeaders(), response);
        } catch (Exception e) {
            LocationException parseError = new LocationException("Failed to parse response as 'restJson1' error", e);
            // Details are null because parsing produced nothing, so only the buffered response is
            // attached.
            ErrorMetadataWriter.attach(parseError, bufferedCall.getResponse(), null);
            throw parseError;
        }
        // A null code skips the switch and falls through to the generic exception.
        String code = details.getCode();
        LocationException error;
        // known error codes get their own exception; anything else a generic one
        resolve: {
            if (code != null) {
                // Matching is exact and case-sensitive; for example "ValidationException" builds
                // its exception from the buffered call and body, while "Throttling" or any other
                // value reaches the generic branch.
                switch (code) {
                    case "ThrottlingException":
                        error = new ThrottlingExceptionDeserializer().deserialize(context, bufferedCall, response);
                        break resolve;
                    case "AccessDeniedException":
                        error = new AccessDeniedExceptionDeserializer().deserialize(context, bufferedCall, response);
                        break resolve;
                    case "InternalServerException":
                        error = new InternalServerExceptionDeserializer().deserialize(context, bufferedCall, response);
                        break resolve;
                    case "ValidationException":
                        error = new ValidationExceptionDeserializer().deserialize(context, bufferedCall, response);
                        break resolve;
                    case "ResourceNotFoundException":
                        error = new ResourceNotFoundExceptionDeserializer().deserialize(context, bufferedCall, response);
                        break resolve;
                    default:
                        break;
                }
            }
            // Reached for a null or unrecognised code; only the parsed message goes into the
            // exception, and the code travels only in the attached details.
            error = new LocationException(details.getMessage());
        }
        // Metadata is attached after the exception is chosen, for specific and generic ones alike,
        // using the buffered response and the parsed details.
        ErrorMetadataWriter.attach(error, bufferedResponse, details);
        throw error;
    }
}
