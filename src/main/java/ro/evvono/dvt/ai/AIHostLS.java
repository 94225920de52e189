/*
 * Receives JSON-RPC calls and hands each to the method of the same name on AIHostAPI.INSTANCE.
 * Requests run on a cached pool of daemon threads through CompletableFutures.computeAsync. lsp4j
 * passes each request a cancel checker, which is handed down as a BooleanSupplier so that a long
 * handler can stop once the client cancels. Notifications run directly on the thread that delivers
 * them and send nothing back. The core field is only stored and returned here, and none of the
 * handlers reads it.
 */
package ro.evvono.dvt.ai;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.eclipse.lsp4j.jsonrpc.CompletableFutures;
import org.eclipse.lsp4j.jsonrpc.services.JsonNotification;
import org.eclipse.lsp4j.jsonrpc.services.JsonRequest;

import ro.evvono.dvt.ai.model.CodeSnippet;
import ro.evvono.dvt.ai.model.CodeSnippetList;
import ro.evvono.dvt.ai.model.MultiRootTree;
import ro.evvono.dvt.ai.model.OutlineResult;
import ro.evvono.dvt.ai.model.params.AIAssistantInvokeToolParams;
import ro.evvono.dvt.ai.model.params.ApplyFileEditsParams;
import ro.evvono.dvt.ai.model.params.AssistantMessageStartParams;
import ro.evvono.dvt.ai.model.params.AssistantMessageStopParams;
import ro.evvono.dvt.ai.model.params.AssistantMessageStreamParams;
import ro.evvono.dvt.ai.model.params.CreateDirectoryParams;
import ro.evvono.dvt.ai.model.params.ExecuteCodeActionHostParams;
import ro.evvono.dvt.ai.model.params.FrontPageChangedParams;
import ro.evvono.dvt.ai.model.params.GetActiveEditorInfoParams;
import ro.evvono.dvt.ai.model.params.GetEnvVarParams;
import ro.evvono.dvt.ai.model.params.GetFullPathParams;
import ro.evvono.dvt.ai.model.params.GetLanguageInfoParams;
import ro.evvono.dvt.ai.model.params.GetSettingValueParams;
import ro.evvono.dvt.ai.model.params.GetSymbolLocationParams;
import ro.evvono.dvt.ai.model.params.GetSymbolsForAutocompleteParams;
import ro.evvono.dvt.ai.model.params.GetValidSymbolsParams;
import ro.evvono.dvt.ai.model.params.InsertCommitMessageParams;
import ro.evvono.dvt.ai.model.params.IsFileProtectedParams;
import ro.evvono.dvt.ai.model.params.LogParams;
import ro.evvono.dvt.ai.model.params.LogWithActionsParams;
import ro.evvono.dvt.ai.model.params.MCPInvokeToolParams;
import ro.evvono.dvt.ai.model.params.ModifySettingValueParams;
import ro.evvono.dvt.ai.model.params.OpenDirectoryPickerParams;
import ro.evvono.dvt.ai.model.params.OpenFileEditDiffParams;
import ro.evvono.dvt.ai.model.params.OpenFileParams;
import ro.evvono.dvt.ai.model.params.PrepareInvokeToolParams;
import ro.evvono.dvt.ai.model.params.PrepareInvokeToolResponse;
import ro.evvono.dvt.ai.model.params.ReadFileParams;
import ro.evvono.dvt.ai.model.params.SSCodeBeforeAfterSelectionParams;
import ro.evvono.dvt.ai.model.params.SSDHVHContextParams;
import ro.evvono.dvt.ai.model.params.SSDependenciesOfSelectedParams;
import ro.evvono.dvt.ai.model.params.SSDependenciesOfSymbolParams;
import ro.evvono.dvt.ai.model.params.SSEditorsHotspotsParams;
import ro.evvono.dvt.ai.model.params.SSExamplesOfParams;
import ro.evvono.dvt.ai.model.params.SSOutlineOfSelectedParams;
import ro.evvono.dvt.ai.model.params.SSProblemsFromSelectedParams;
import ro.evvono.dvt.ai.model.params.SSSelectedParams;
import ro.evvono.dvt.ai.model.params.SSSymbolFilenameParams;
import ro.evvono.dvt.ai.model.params.SSSymbolOutlineParams;
import ro.evvono.dvt.ai.model.params.SSSymbolOutlineResponse;
import ro.evvono.dvt.ai.model.params.SSSymbolParams;
import ro.evvono.dvt.ai.model.params.SSUsagesOfParams;
import ro.evvono.dvt.ai.model.params.ShowCurrentModelInfoParams;
import ro.evvono.dvt.ai.model.params.ShowDropdownPickerParams;
import ro.evvono.dvt.ai.model.params.ShowHostSessionParams;
import ro.evvono.dvt.ai.model.params.ShowInputBoxParams;
import ro.evvono.dvt.ai.model.params.ShowProtectedFileAccessParams;
import ro.evvono.dvt.ai.model.params.SolveSymbolParams;
import ro.evvono.dvt.ai.model.params.StartProgressIndicatorParams;
import ro.evvono.dvt.ai.model.params.UpdateAcknowledgmentStateParams;
import ro.evvono.dvt.ai.model.params.WaitForIncrementalParams;
import ro.evvono.dvt.ai.model.params.WriteFileParams;
import ro.evvono.dvt.ai.model.responses.ApplyFileEditsResponse;
import ro.evvono.dvt.ai.model.responses.CopilotModelsResponse;
import ro.evvono.dvt.ai.model.responses.CreateDirectoryResponse;
import ro.evvono.dvt.ai.model.responses.GetActiveEditorInfoResponse;
import ro.evvono.dvt.ai.model.responses.GetEnvVarResponse;
import ro.evvono.dvt.ai.model.responses.GetFullPathResponse;
import ro.evvono.dvt.ai.model.responses.GetLanguageInfoResponse;
import ro.evvono.dvt.ai.model.responses.GetMCPToolsResponse;
import ro.evvono.dvt.ai.model.responses.GetOpenFilesResponse;
import ro.evvono.dvt.ai.model.responses.GetProjectEnvResponse;
import ro.evvono.dvt.ai.model.responses.GetProjectPathResponse;
import ro.evvono.dvt.ai.model.responses.GetSettingValueResponse;
import ro.evvono.dvt.ai.model.responses.GetSymbolLocationResponse;
import ro.evvono.dvt.ai.model.responses.GetSymbolsForAutocompleteResponse;
import ro.evvono.dvt.ai.model.responses.GetValidSymbolsResponse;
import ro.evvono.dvt.ai.model.responses.InsertCommitMessageResponse;
import ro.evvono.dvt.ai.model.responses.InvokeToolResponse;
import ro.evvono.dvt.ai.model.responses.IsFileProtectedResponse;
import ro.evvono.dvt.ai.model.responses.LogWithActionsResponse;
import ro.evvono.dvt.ai.model.responses.OpenDirectoryPickerResponse;
import ro.evvono.dvt.ai.model.responses.OpenFileResponse;
import ro.evvono.dvt.ai.model.responses.ReadFileResponse;
import ro.evvono.dvt.ai.model.responses.SSClipboardResponse;
import ro.evvono.dvt.ai.model.responses.SSCodeBeforeAfterSelectionResponse;
import ro.evvono.dvt.ai.model.responses.SSDependenciesOfResponse;
import ro.evvono.dvt.ai.model.responses.SSFilenameOfSelectedFileResonse;
import ro.evvono.dvt.ai.model.responses.SSKindOfSelectedContainerResponse;
import ro.evvono.dvt.ai.model.responses.SSLanguageResponse;
import ro.evvono.dvt.ai.model.responses.SSNameOfSelectedContainerResponse;
import ro.evvono.dvt.ai.model.responses.SSProblemsFromSelectedResponse;
import ro.evvono.dvt.ai.model.responses.SSSymbolFilenameResponse;
import ro.evvono.dvt.ai.model.responses.ShowDropdownPickerResponse;
import ro.evvono.dvt.ai.model.responses.ShowHostSessionResponse;
import ro.evvono.dvt.ai.model.responses.ShowInputBoxResponse;
import ro.evvono.dvt.ai.model.responses.WaitForIncrementalResponse;
import ro.evvono.dvt.ai.model.responses.WriteFileResponse;

/**
 * The plug-in's JSON-RPC service: one handler per AIHostAPI method, under the same name. Methods
 * that take a cancel check are requests, the others notifications.
 */
public class AIHostLS {

	/**
	 * Requests may block for long (dialogs, incremental build waits), so they get their own
	 * threads instead of the common pool, where a few of them would stall all others.
	 */
	private static final ExecutorService executor = Executors.newCachedThreadPool(runnable -> {
		// Every pool thread gets the same name, so request work is easy to pick out in a thread
		// dump.
		Thread thread = new Thread(runnable, "AI Host Request");
		// Daemon threads do not keep the JVM alive, so a request still blocked at shutdown does
		// not hold the process open.
		thread.setDaemon(true);
		return thread;
	});

	/**
	 * Volatile, so a core set on one thread is seen by a later getCore on any other thread, such
	 * as a pool thread or the message thread.
	 */
	private volatile ICore core;

	public ICore getCore() {
		return core;
	}

	public void setCore(ICore core) {
		this.core = core;
	}

	@JsonRequest
	public CompletableFuture<GetEnvVarResponse> getEnvVar(GetEnvVarParams params) {
		// computeAsync runs the lambda on executor and completes the future with its result. If
		// the handler throws, the future completes exceptionally instead.
		// cancelChecker::isCanceled adapts lsp4j's CancelChecker to the BooleanSupplier that
		// AIHostAPI takes, so each check reads the live cancel state. Every request below follows
		// this pattern.
		return CompletableFutures.computeAsync(executor, cancelChecker -> AIHostAPI.INSTANCE.getEnvVar(cancelChecker::isCanceled, params));
	}

	@JsonNotification
	public void log(LogParams params) {
		// Runs on the thread that delivered the message rather than on executor, so a slow log
		// call holds up that thread until it returns.
		AIHostAPI.INSTANCE.log(params);
	}

	@JsonRequest
	public CompletableFuture<LogWithActionsResponse> logWithActions(LogWithActionsParams params) {
		// Unlike log, this is a request, so its LogWithActionsResponse goes back to the client
		// once AIHostAPI returns on a pool thread.
		return CompletableFutures.computeAsync(executor, cancelChecker -> AIHostAPI.INSTANCE.logWithActions(cancelChecker::isCanceled, params));
	}

	@JsonNotification
	public void executeCodeAction(ExecuteCodeActionHostParams params) {
		// A notification, so the client gets no result back, and a failure inside the action is
		// not reported to it as a response.
		AIHostAPI.INSTANCE.executeCodeAction(params);
	}

	@JsonRequest
	public CompletableFuture<ShowHostSessionResponse> showSession(ShowHostSessionParams params) {
		// The session result is returned as a ShowHostSessionResponse after AIHostAPI returns, on
		// a pool thread.
		return CompletableFutures.computeAsync(executor, cancelChecker -> AIHostAPI.INSTANCE.showSession(cancelChecker::isCanceled, params));
	}

	@JsonNotification
	public void frontPageChanged(FrontPageChangedParams params) {
		// A notification that runs inline on the delivering thread, the same as log and focusChat.
		AIHostAPI.INSTANCE.frontPageChanged(params);
	}

	@JsonRequest
	public CompletableFuture<Void> showProtectedFileAccessNotification(ShowProtectedFileAccessParams params) {
		return CompletableFutures.computeAsync(executor, cancelChecker -> {
			// This AIHostAPI method returns nothing, so its call cannot itself be the lambda's
			// result.
			AIHostAPI.INSTANCE.showProtectedFileAccessNotification(cancelChecker::isCanceled, params);
			// Returning null fills the Void future, so the client receives a null result once the
			// call has finished.
			return null;
		});
	}

	@JsonNotification
	public void focusChat() {
		// Takes no parameters, so the client sends the notification without a params object.
		AIHostAPI.INSTANCE.focusChat();
	}

	@JsonRequest
	public CompletableFuture<GetProjectPathResponse> getProjectPath() {
		// A request without params; the cancel check is still passed down even though no input is
		// sent.
		return CompletableFutures.computeAsync(executor, cancelChecker -> AIHostAPI.INSTANCE.getProjectPath(cancelChecker::isCanceled));
	}

	@JsonRequest
	public CompletableFuture<GetFullPathResponse> getFullPath(GetFullPathParams params) {
		return CompletableFutures.computeAsync(executor, cancelChecker -> AIHostAPI.INSTANCE.getFullPath(cancelChecker::isCanceled, params));
	}

	@JsonRequest
	public CompletableFuture<ReadFileResponse> readFile(ReadFileParams params) {
		// File reads run on a pool thread, so a large or slow file does not hold up the message
		// thread.
		return CompletableFutures.computeAsync(executor, cancelChecker -> AIHostAPI.INSTANCE.readFile(cancelChecker::isCanceled, params));
	}

	@JsonRequest
	public CompletableFuture<WriteFileResponse> writeFile(WriteFileParams params) {
		// Writing goes through AIHostAPI like reading does, and its outcome reaches the client as
		// a WriteFileResponse.
		return CompletableFutures.computeAsync(executor, cancelChecker -> AIHostAPI.INSTANCE.writeFile(cancelChecker::isCanceled, params));
	}

	@JsonRequest
	public CompletableFuture<OpenFileResponse> openFile(OpenFileParams params) {
		return CompletableFutures.computeAsync(executor, cancelChecker -> AIHostAPI.INSTANCE.openFile(cancelChecker::isCanceled, params));
	}

	@JsonRequest
	public CompletableFuture<OpenDirectoryPickerResponse> openDirectoryPicker(OpenDirectoryPickerParams params) {
		// The picker result is only sent once AIHostAPI returns, so this pool thread stays busy
		// for as long as that call takes.
		return CompletableFutures.computeAsync(executor, cancelChecker -> AIHostAPI.INSTANCE.openDirectoryPicker(cancelChecker::isCanceled, params));
	}

	@JsonRequest
	public CompletableFuture<GetOpenFilesResponse> getOpenFiles() {
		return CompletableFutures.computeAsync(executor, cancelChecker -> AIHostAPI.INSTANCE.getOpenFiles(cancelChecker::isCanceled));
	}

	@JsonRequest
	public CompletableFuture<CreateDirectoryResponse> createDirectory(CreateDirectoryParams params) {
		return CompletableFutures.computeAsync(executor, cancelChecker -> AIHostAPI.INSTANCE.createDirectory(cancelChecker::isCanceled, params));
	}

	@JsonRequest
	public CompletableFuture<Void> startListeningForIncrementals() {
		// Here the AIHostAPI method itself returns a value typed Void, unlike
		// showProtectedFileAccessNotification, so its result passes straight into the future.
		return CompletableFutures.computeAsync(executor, cancelChecker -> AIHostAPI.INSTANCE.startListeningForIncrementals(cancelChecker::isCanceled));
	}

	@JsonRequest
	public CompletableFuture<Void> openFileEditDiff(OpenFileEditDiffParams params) {
		// Also returns a Void result from AIHostAPI directly; the client can only learn that the
		// call finished or failed.
		return CompletableFutures.computeAsync(executor, cancelChecker -> AIHostAPI.INSTANCE.openFileEditDiff(cancelChecker::isCanceled, params));
	}

	@JsonRequest
	public CompletableFuture<IsFileProtectedResponse> isFileProtected(IsFileProtectedParams params) {
		return CompletableFutures.computeAsync(executor, cancelChecker -> AIHostAPI.INSTANCE.isFileProtected(cancelChecker::isCanceled, params));
	}

	@JsonRequest
	public CompletableFuture<GetProjectEnvResponse> getProjectEnv() {
		return CompletableFutures.computeAsync(executor, cancelChecker -> AIHostAPI.INSTANCE.getProjectEnv(cancelChecker::isCanceled));
	}

	@JsonRequest
	public CompletableFuture<WaitForIncrementalResponse> waitForIncremental(WaitForIncrementalParams params) {
		// A waiting call; the cancel check lets AIHostAPI give up when the client cancels instead
		// of holding a pool thread until the wait ends.
		return CompletableFutures.computeAsync(executor, cancelChecker -> AIHostAPI.INSTANCE.waitForIncremental(cancelChecker::isCanceled, params));
	}

	@JsonRequest
	public CompletableFuture<ApplyFileEditsResponse> applyFileEdits(ApplyFileEditsParams params) {
		// The edits are applied on a pool thread, and the client gets their result as an
		// ApplyFileEditsResponse.
		return CompletableFutures.computeAsync(executor, cancelChecker -> AIHostAPI.INSTANCE.applyFileEdits(cancelChecker::isCanceled, params));
	}

	@JsonRequest
	public CompletableFuture<InsertCommitMessageResponse> insertCommitMessage(InsertCommitMessageParams params) {
		return CompletableFutures.computeAsync(executor, cancelChecker -> AIHostAPI.INSTANCE.insertCommitMessage(cancelChecker::isCanceled, params));
	}

	@JsonRequest
	public CompletableFuture<GetMCPToolsResponse> getMCPTools() {
		// Takes no params and returns the MCP tool list through AIHostAPI.
		return CompletableFutures.computeAsync(executor, cancelChecker -> AIHostAPI.INSTANCE.getMCPTools(cancelChecker::isCanceled));
	}

	@JsonRequest
	public CompletableFuture<InvokeToolResponse> invokeToolAIAssistant(AIAssistantInvokeToolParams params) {
		// Both tool invocation routes, the assistant's own tools here and MCP tools in
		// invokeToolMCP, answer with the same InvokeToolResponse type.
		return CompletableFutures.computeAsync(executor, cancelChecker -> AIHostAPI.INSTANCE.invokeToolAIAssistant(cancelChecker::isCanceled, params));
	}

	@JsonRequest
	public CompletableFuture<PrepareInvokeToolResponse> prepareInvokeTool(PrepareInvokeToolParams params) {
		// Answered with a PrepareInvokeToolResponse of its own, which is separate from the
		// InvokeToolResponse the two invoke calls return.
		return CompletableFutures.computeAsync(executor, cancelChecker -> AIHostAPI.INSTANCE.prepareInvokeTool(cancelChecker::isCanceled, params));
	}

	@JsonRequest
	public CompletableFuture<InvokeToolResponse> invokeToolMCP(MCPInvokeToolParams params) {
		return CompletableFutures.computeAsync(executor, cancelChecker -> AIHostAPI.INSTANCE.invokeToolMCP(cancelChecker::isCanceled, params));
	}

	@JsonRequest
	public CompletableFuture<CodeSnippet> solveSnippetSelected(SSSelectedParams params) {
		// The solveSnippet requests from here on differ only in params and result types; each
		// delegates unchanged to the AIHostAPI method of the same name.
		return CompletableFutures.computeAsync(executor, cancelChecker -> AIHostAPI.INSTANCE.solveSnippetSelected(cancelChecker::isCanceled, params));
	}

	@JsonRequest
	public CompletableFuture<CodeSnippetList> solveSnippetExamplesOf(SSExamplesOfParams params) {
		return CompletableFutures.computeAsync(executor, cancelChecker -> AIHostAPI.INSTANCE.solveSnippetExamplesOf(cancelChecker::isCanceled, params));
	}

	@JsonRequest
	public CompletableFuture<CodeSnippetList> solveSnippetUsagesOf(SSUsagesOfParams params) {
		return CompletableFutures.computeAsync(executor, cancelChecker -> AIHostAPI.INSTANCE.solveSnippetUsagesOf(cancelChecker::isCanceled, params));
	}

	@JsonRequest
	public CompletableFuture<OutlineResult> solveSnippetOutlineOfSelected(SSOutlineOfSelectedParams params) {
		return CompletableFutures.computeAsync(executor, cancelChecker -> AIHostAPI.INSTANCE.solveSnippetOutlineOfSelected(cancelChecker::isCanceled, params));
	}

	@JsonRequest
	public CompletableFuture<SSSymbolOutlineResponse> solveSnippetSymbolOutline(SSSymbolOutlineParams params) {
		return CompletableFutures.computeAsync(executor, cancelChecker -> AIHostAPI.INSTANCE.solveSnippetSymbolOutline(cancelChecker::isCanceled, params));
	}

	@JsonRequest
	public CompletableFuture<SSSymbolFilenameResponse> solveSnippetSymbolFilename(SSSymbolFilenameParams params) {
		return CompletableFutures.computeAsync(executor, cancelChecker -> AIHostAPI.INSTANCE.solveSnippetSymbolFilename(cancelChecker::isCanceled, params));
	}

	@JsonRequest
	public CompletableFuture<SSFilenameOfSelectedFileResonse> solveSnippetFilenameOfSelectedFile() {
		// Takes no params, so the AIHostAPI method works out the selected file from workbench
		// state alone.
		return CompletableFutures.computeAsync(executor, cancelChecker -> AIHostAPI.INSTANCE.solveSnippetFilenameOfSelectedFile(cancelChecker::isCanceled));
	}

	@JsonRequest
	public CompletableFuture<SSLanguageResponse> solveSnippetLanguage() {
		return CompletableFutures.computeAsync(executor, cancelChecker -> AIHostAPI.INSTANCE.solveSnippetLanguage(cancelChecker::isCanceled));
	}

	@JsonRequest
	public CompletableFuture<MultiRootTree> solveSnippetDHVHContext(SSDHVHContextParams params) {
		// The Java method is named DHVHContext, so the JSON-RPC method name the client sends must
		// use that exact casing.
		return CompletableFutures.computeAsync(executor, cancelChecker -> AIHostAPI.INSTANCE.solveSnippetDHVHContext(cancelChecker::isCanceled, params));
	}

	@JsonRequest
	public CompletableFuture<CodeSnippetList> solveSnippetEditorsHotspots(SSEditorsHotspotsParams params) {
		return CompletableFutures.computeAsync(executor, cancelChecker -> AIHostAPI.INSTANCE.solveSnippetEditorsHotspots(cancelChecker::isCanceled, params));
	}

	@JsonRequest
	public CompletableFuture<SSProblemsFromSelectedResponse> solveSnippetProblemsFromSelected(SSProblemsFromSelectedParams params) {
		return CompletableFutures.computeAsync(executor, cancelChecker -> AIHostAPI.INSTANCE.solveSnippetProblemsFromSelected(cancelChecker::isCanceled, params));
	}

	@JsonRequest
	public CompletableFuture<SSCodeBeforeAfterSelectionResponse> solveSnippetCodeBeforeSelection(SSCodeBeforeAfterSelectionParams params) {
		// The before and after requests share SSCodeBeforeAfterSelectionParams and its response
		// type, and differ only in which AIHostAPI method they call.
		return CompletableFutures.computeAsync(executor, cancelChecker -> AIHostAPI.INSTANCE.solveSnippetCodeBeforeSelection(cancelChecker::isCanceled, params));
	}

	@JsonRequest
	public CompletableFuture<SSClipboardResponse> solveSnippetClipboard() {
		// Takes no params; the clipboard content is read through AIHostAPI on a pool thread.
		return CompletableFutures.computeAsync(executor, cancelChecker -> AIHostAPI.INSTANCE.solveSnippetClipboard(cancelChecker::isCanceled));
	}

	@JsonRequest
	public CompletableFuture<SSCodeBeforeAfterSelectionResponse> solveSnippetCodeAfterSelection(SSCodeBeforeAfterSelectionParams params) {
		return CompletableFutures.computeAsync(executor, cancelChecker -> AIHostAPI.INSTANCE.solveSnippetCodeAfterSelection(cancelChecker::isCanceled, params));
	}

	@JsonRequest
	public CompletableFuture<CodeSnippetList> solveSnippetSymbol(SSSymbolParams params) {
		return CompletableFutures.computeAsync(executor, cancelChecker -> AIHostAPI.INSTANCE.solveSnippetSymbol(cancelChecker::isCanceled, params));
	}

	@JsonRequest
	public CompletableFuture<SSNameOfSelectedContainerResponse> solveSnippetNameOfSelectedContainer() {
		return CompletableFutures.computeAsync(executor, cancelChecker -> AIHostAPI.INSTANCE.solveSnippetNameOfSelectedContainer(cancelChecker::isCanceled));
	}

	@JsonRequest
	public CompletableFuture<SSKindOfSelectedContainerResponse> solveSnippetKindOfSelectedContainer() {
		return CompletableFutures.computeAsync(executor, cancelChecker -> AIHostAPI.INSTANCE.solveSnippetKindOfSelectedContainer(cancelChecker::isCanceled));
	}

	@JsonRequest
	public CompletableFuture<SSDependenciesOfResponse> solveSnippetDependenciesOfSelected(SSDependenciesOfSelectedParams params) {
		return CompletableFutures.computeAsync(executor, cancelChecker -> AIHostAPI.INSTANCE.solveSnippetDependenciesOfSelected(cancelChecker::isCanceled, params));
	}

	@JsonRequest
	public CompletableFuture<SSDependenciesOfResponse> solveSnippetDependenciesOfSymbol(SSDependenciesOfSymbolParams params) {
		return CompletableFutures.computeAsync(executor, cancelChecker -> AIHostAPI.INSTANCE.solveSnippetDependenciesOfSymbol(cancelChecker::isCanceled, params));
	}

	@JsonRequest
	public CompletableFuture<CodeSnippetList> solveSymbol(SolveSymbolParams params) {
		// solveSymbol has no solveSnippet prefix but follows the same request pattern.
		return CompletableFutures.computeAsync(executor, cancelChecker -> AIHostAPI.INSTANCE.solveSymbol(cancelChecker::isCanceled, params));
	}

	@JsonRequest
	public CompletableFuture<GetValidSymbolsResponse> getValidSymbols(GetValidSymbolsParams params) {
		return CompletableFutures.computeAsync(executor, cancelChecker -> AIHostAPI.INSTANCE.getValidSymbols(cancelChecker::isCanceled, params));
	}

	@JsonRequest
	public CompletableFuture<GetSymbolLocationResponse> getSymbolLocation(GetSymbolLocationParams params) {
		return CompletableFutures.computeAsync(executor, cancelChecker -> AIHostAPI.INSTANCE.getSymbolLocation(cancelChecker::isCanceled, params));
	}

	@JsonRequest
	public CompletableFuture<GetSymbolsForAutocompleteResponse> getSymbolsForAutocomplete(GetSymbolsForAutocompleteParams params) {
		return CompletableFutures.computeAsync(executor, cancelChecker -> AIHostAPI.INSTANCE.getSymbolsForAutocomplete(cancelChecker::isCanceled, params));
	}

	@JsonRequest
	public CompletableFuture<Void> modifySettingValue(ModifySettingValueParams params) {
		// The setting change has no result; the client only learns that it finished, or that it
		// failed through the exceptional future.
		return CompletableFutures.computeAsync(executor, cancelChecker -> AIHostAPI.INSTANCE.modifySettingValue(cancelChecker::isCanceled, params));
	}

	@JsonRequest
	public CompletableFuture<GetSettingValueResponse> getSettingValue(GetSettingValueParams params) {
		return CompletableFutures.computeAsync(executor, cancelChecker -> AIHostAPI.INSTANCE.getSettingValue(cancelChecker::isCanceled, params));
	}

	@JsonRequest
	public CompletableFuture<Void> assistantMessageStart(AssistantMessageStartParams params) {
		// Start, stream and stop are each a request on its own pool thread, so they are not
		// serialized here. Their order holds only if the client waits for each reply before
		// sending the next.
		return CompletableFutures.computeAsync(executor, cancelChecker -> AIHostAPI.INSTANCE.assistantMessageStart(cancelChecker::isCanceled, params));
	}

	@JsonRequest
	public CompletableFuture<Void> assistantMessageStream(AssistantMessageStreamParams params) {
		// Each streamed chunk is a separate request, and with the cached pool several chunks in
		// flight can run at the same time.
		return CompletableFutures.computeAsync(executor, cancelChecker -> AIHostAPI.INSTANCE.assistantMessageStream(cancelChecker::isCanceled, params));
	}

	@JsonRequest
	public CompletableFuture<Void> assistantMessageStop(AssistantMessageStopParams params) {
		return CompletableFutures.computeAsync(executor, cancelChecker -> AIHostAPI.INSTANCE.assistantMessageStop(cancelChecker::isCanceled, params));
	}

	@JsonNotification
	public void showCurrentModelInformation(ShowCurrentModelInfoParams params) {
		// A notification; nothing is returned, and an error while showing the information does not
		// reach the client as a response.
		AIHostAPI.INSTANCE.showCurrentModelInformation(params);
	}

	@JsonRequest
	public CompletableFuture<ShowInputBoxResponse> showInputBox(ShowInputBoxParams params) {
		// Input boxes and dropdown pickers are requests, so the client waits for the user's answer
		// in the response.
		return CompletableFutures.computeAsync(executor, cancelChecker -> AIHostAPI.INSTANCE.showInputBox(cancelChecker::isCanceled, params));
	}

	@JsonRequest
	public CompletableFuture<ShowDropdownPickerResponse> showDropdownPicker(ShowDropdownPickerParams params) {
		return CompletableFutures.computeAsync(executor, cancelChecker -> AIHostAPI.INSTANCE.showDropdownPicker(cancelChecker::isCanceled, params));
	}

	@JsonRequest
	public CompletableFuture<CopilotModelsResponse> copilotModels() {
		// Takes no params; the model list comes back as a CopilotModelsResponse.
		return CompletableFutures.computeAsync(executor, cancelChecker -> AIHostAPI.INSTANCE.copilotModels(cancelChecker::isCanceled));
	}

	@JsonRequest
	public CompletableFuture<GetActiveEditorInfoResponse> getActiveEditorInfo(GetActiveEditorInfoParams params) {
		return CompletableFutures.computeAsync(executor, cancelChecker -> AIHostAPI.INSTANCE.getActiveEditorInfo(cancelChecker::isCanceled, params));
	}

	@JsonRequest
	public CompletableFuture<GetLanguageInfoResponse> getLanguageInfo(GetLanguageInfoParams params) {
		return CompletableFutures.computeAsync(executor, cancelChecker -> AIHostAPI.INSTANCE.getLanguageInfo(cancelChecker::isCanceled, params));
	}

	@JsonRequest
	public CompletableFuture<Void> startProgressIndicator(StartProgressIndicatorParams params) {
		// Start is a request run on a pool thread, while stop is a notification run inline. A stop
		// sent right after a start can therefore be handled before that start's pool thread runs.
		return CompletableFutures.computeAsync(executor, cancelChecker -> AIHostAPI.INSTANCE.startProgressIndicator(cancelChecker::isCanceled, params));
	}

	@JsonNotification
	public void stopProgressIndicator() {
		// Runs inline on the delivering thread, with no cancel check and no reply.
		AIHostAPI.INSTANCE.stopProgressIndicator();
	}

	@JsonRequest
	public CompletableFuture<Void> updateAcknowledgmentState(UpdateAcknowledgmentStateParams params) {
		// A request with a Void result, so the client can wait until the state has been updated.
		return CompletableFutures.computeAsync(executor, cancelChecker -> AIHostAPI.INSTANCE.updateAcknowledgmentState(cancelChecker::isCanceled, params));
	}
}
