/*
 * Base class for AI tools: a subclass supplies invoke, the two pre-invoke texts, and its metadata
 * through class annotations. validateInputAndInvoke drops null and empty keys and checks the
 * arguments against the annotated JSON schema. It then waits on the project build, sending
 * progress notifications and polling, and only afterwards runs invoke, logging the timing or the
 * failure to the AI tools console. prepareInvoke runs the same validation before it builds the
 * confirmation response. The project_path argument is shared with AIToolUtils, which resolves it
 * to a workspace project.
 */
package ro.evvono.dvt.ai.tools;

import com.google.gson.JsonObject;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Optional;
import java.util.function.BooleanSupplier;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.ai.AIUtils;
import ro.evvono.dvt.ai.model.exceptions.AIExceptionData;
import ro.evvono.dvt.ai.model.exceptions.AIExceptionKind;
import ro.evvono.dvt.ai.model.exceptions.AIToolErrorException;
import ro.evvono.dvt.ai.model.params.PrepareInvokeToolResponse;
import ro.evvono.dvt.ai.tools.annotations.ToolConfirmationMessage;
import ro.evvono.dvt.ai.tools.annotations.ToolDescription;
import ro.evvono.dvt.ai.tools.annotations.ToolDisplayName;
import ro.evvono.dvt.ai.tools.annotations.ToolInputSchema;
import ro.evvono.dvt.ai.tools.annotations.ToolName;
import ro.evvono.dvt.ai.tools.annotations.ToolNeedsConfirmation;

/**
 * Base abstract class for an AI tool implementation
 */
public abstract class AITool {

    /**
     * AIToolUtils reads this key to pick the project; it is removed before schema validation, so
     * tool schemas need not declare it.
     */
    public static final String PROJECT_PATH_PARAM = "project_path";
    private static final String BUILD_IN_PROGRESS_MESSAGE = "Project '%s' is building...";
    private static final String WAITING_BUILD_START_MESSAGE = "Waiting for build to start for project '%s'...";
    private static final String BUILD_RECOMMENDED_RESPONSE_MESSAGE = "Project '%s' could not be built! A full build is recommended.";
    /**
     * Delay between build-state polls, used by both wait loops.
     */
    private static final int BUILD_STATE_POLLING_INTERVAL_MS = 100;
    
    /**
     * Runs the tool once validation and the build check have passed; the returned text is the
     * tool's answer.
     */
    protected abstract String invoke(BooleanSupplier isCanceled, JsonObject input);

    /**
     * Returns the tool's result, or the build-recommended message in its place when the build
     * failed and the tool does not ignore that. The logged duration includes validation and any
     * build wait. progressToken and connectorPid are only passed on to progress notifications, and
     * every exception is logged and rethrown unchanged.
     */
    public String validateInputAndInvoke(BooleanSupplier isCanceled, JsonObject input, Object progressToken, Integer connectorPid) {
        try {
            long startTime = System.currentTimeMillis();
            validateInput(input);
            String errorMessage = checkBuildState(isCanceled, input, progressToken, connectorPid);
            if (errorMessage != null) {
                return errorMessage;
            }
            String result = invoke(isCanceled, input);
            long duration = System.currentTimeMillis() - startTime;
            AIUtils.getInstance().writeDebugToAIToolsConsole(getName() + " tool was called with the following parameters: " + input + " [ " + duration + "ms ]");
            return result;
        } catch (AIToolErrorException e) {
            AIUtils.getInstance().writeErrorToAIToolsConsole(getName() + " tool call failed with the following error: " + e.getResponseError().getMessage());
            throw e;
        } catch (Exception e) {
            AIUtils.getInstance().writeErrorToAIToolsConsole(getName() + " tool call failed with the following error: ", e);
            throw e;
        }
    }

    private void validateInput(JsonObject input) {
        // This mutates the caller's input: a null key and an empty-string key are removed, and
        // invoke later sees the input without them.
        input.remove(null);
        input.remove("");
        // Validating a copy keeps project_path in the input, where project lookup and invoke still
        // need it.
        JsonObject inputToValidate = input.deepCopy();
        inputToValidate.remove(PROJECT_PATH_PARAM);
        List<com.networknt.schema.Error> validationErrors = SchemaUtils.INSTANCE.computeValidationErrors(getInputSchema(), inputToValidate);
        // All schema errors are joined, one per line, into a single TOOL_CALL_ERROR.
        if (!validationErrors.isEmpty()) {
            throw new AIToolErrorException(new AIExceptionData(AIExceptionKind.TOOL_CALL_ERROR.KIND, "Invalid Tool Arguments: " + System.lineSeparator()
                    + validationErrors.stream().map(ve -> ve.getMessage()).collect(Collectors.joining(System.lineSeparator())), 0));
        }
    }

    /**
     * Returns null when the tool may run, or the message to return instead of a result. The
     * project comes from project_path or else from the selected project, and a null project reads
     * as BUILD_DONE and passes.
     */
    private String checkBuildState(BooleanSupplier isCanceled, JsonObject input, Object progressToken, Integer connectorPid) {
        IProject iProject = AIToolUtils.INSTANCE.getToolCallProject(input);
        AIProjectStateManager.BuildState buildState = AIProjectStateManager.INSTANCE.getBuildState(iProject);
        switch (buildState) {
        case BUILD_NOT_STARTED:
            notifyAndWaitFullBuildStart(iProject, progressToken, connectorPid, isCanceled);
            // falls through: the build is awaited until it finishes
        case BUILDING:
            notifyAndWaitFullBuildFinish(iProject, progressToken, connectorPid, isCanceled);
            // A build that failed meanwhile is answered as one that had failed before the call
            if (AIProjectStateManager.INSTANCE.getBuildState(iProject) != AIProjectStateManager.BuildState.BUILD_FAILED) {
                break;
            }
        // Also reached by falling through from BUILDING when the wait ended in a failed build.
        case BUILD_FAILED:
            if (ignoreBuildFailedState()) {
                break;
            } else {
                // Example: for a project located at /w/p the reply is "Project '/w/p' could not be
                // built! A full build is recommended."
                return String.format(BUILD_RECOMMENDED_RESPONSE_MESSAGE, iProject.getLocation().toOSString());
            }
        // BUILD_DONE needs no waiting.
        default:
            break;
        }
        return null;
    }

    /*
     * Sends a progress notification, then polls until the project build starts
     * or the call is canceled.
     */
    private void notifyAndWaitFullBuildStart(IProject iProject, Object progressToken, Integer connectorPid, BooleanSupplier isCanceled) {
        AIToolUtils.INSTANCE.sendProgressNotification(progressToken, String.format(WAITING_BUILD_START_MESSAGE, iProject.getLocation().toOSString()), connectorPid);
        // Polls every 100 ms with no time limit, until the build has left the not-started state
        // (a build may start and end between two polls). Only cancellation or an interrupt ends
        // the wait early, and the caller then still invokes the tool.
        while (AIProjectStateManager.INSTANCE.getBuildState(iProject) == AIProjectStateManager.BuildState.BUILD_NOT_STARTED) {
            if (isCanceled != null && isCanceled.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(BUILD_STATE_POLLING_INTERVAL_MS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /*
     * Sends a progress notification, then polls until the project build is no
     * longer in progress or the call is canceled.
     */
    private void notifyAndWaitFullBuildFinish(IProject iProject, Object progressToken, Integer connectorPid, BooleanSupplier isCanceled) {
        // Polls the same way as the start wait, with no time limit. If the wait ends on a cancel,
        // the state checkBuildState reads back is usually still BUILDING, so the tool runs anyway.
        AIToolUtils.INSTANCE.sendProgressNotification(progressToken, String.format(BUILD_IN_PROGRESS_MESSAGE, iProject.getLocation().toOSString()), connectorPid);
        while (AIProjectStateManager.INSTANCE.getBuildState(iProject) == AIProjectStateManager.BuildState.BUILDING) {
            if (isCanceled != null && isCanceled.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(BUILD_STATE_POLLING_INTERVAL_MS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /**
     * Reads the value() element of an annotation on the concrete subclass by reflection. A missing
     * annotation, a failed reflective call or a null value each give an empty Optional.
     */
    private <A extends Annotation, T> Optional<T> getAnnotationValue(Class<A> annotationClass, Function<A, T> mapper) {
        Class<?> clazz = getClass();
        if (!clazz.isAnnotationPresent(annotationClass)) {
            return Optional.empty();
        }

        A annotation = clazz.getAnnotation(annotationClass);
        if (annotation == null) {
            return Optional.empty();
        }

        try {
            Method valueMethod = annotationClass.getMethod("value");
            @SuppressWarnings("unchecked")
            T result = (T) valueMethod.invoke(annotation);
            return Optional.ofNullable(result);
        } catch (ReflectiveOperationException e) {
            return Optional.empty();
        }
    }

    /**
     * Returns null when the subclass has no schema annotation, and SchemaUtils then receives that
     * null in validateInput and convertTool.
     */
    public String getInputSchema() {
        return getAnnotationValue(ToolInputSchema.class, ToolInputSchema::value).orElse(null);
    }

    public String getName() {
        return getAnnotationValue(ToolName.class, ToolName::value).orElse(null);
    }

    public String getDisplayName() {
        return getAnnotationValue(ToolDisplayName.class, ToolDisplayName::value).orElse(null);
    }

    public String getDescription() {
        return getAnnotationValue(ToolDescription.class, ToolDescription::value).orElse(null);
    }

    public String getConfirmationMessage() {
        return getAnnotationValue(ToolConfirmationMessage.class, ToolConfirmationMessage::value).orElse(null);
    }

    /**
     * Defaults to false when the annotation is absent.
     */
    public boolean getNeedsConfirmation() {
        return getAnnotationValue(ToolNeedsConfirmation.class, ToolNeedsConfirmation::value).orElse(false);
    }

    /**
     * Called by prepareInvoke only after the input has been validated.
     */
    public abstract String getPreInvokeConfirmationMessage(BooleanSupplier isCanceled, JsonObject input);

    public abstract String getPreInvokeDisplayName(BooleanSupplier isCanceled, JsonObject input);
    
    /**
     * Validation mutates the input as in validateInputAndInvoke and throws AIToolErrorException on
     * bad arguments; no build check is done here.
     */
    public PrepareInvokeToolResponse prepareInvoke(BooleanSupplier isCanceled, JsonObject input) {
        validateInput(input);
        return new PrepareInvokeToolResponse(getPreInvokeDisplayName(isCanceled, input), getPreInvokeConfirmationMessage(isCanceled, input));
    }

    /*
     * True if the tool may proceed even when the project has the build state BUILD_FAILED.
     * By default, a tool will not proceed in retrieving the information if the project has the build state BUILD_FAILED.
     */
    public boolean ignoreBuildFailedState() {
        return false;
    }
    
}
