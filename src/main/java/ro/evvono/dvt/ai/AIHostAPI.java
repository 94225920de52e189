/*
 * Answers the AI assistant's requests to the IDE host. Each public method of the single enum value
 * takes a cancel check and a params object, and returns a response object, null, or a Void null.
 * File requests first look up a bare file name through an exact FILE symbol query on the selected
 * project, then fall back to path resolution, and read or write through the workspace or java.nio.
 * Whole-file writes and edits both run as LTK replace refactorings, which are applied directly,
 * shown in a compare editor, or passed through a preview wizard. Snippet requests take their
 * context from the active editor's file and selection, and turn a null or empty solver result into
 * an expansion-failure exception. Dialogs and editors open on the SWT display thread: the call
 * blocks with syncExec when it needs the answer and posts with asyncExec when it does not.
 */
package ro.evvono.dvt.ai;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.eclipse.compare.CompareUI;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.window.Window;
import org.eclipse.ltk.core.refactoring.CheckConditionsOperation;
import org.eclipse.ltk.core.refactoring.PerformRefactoringOperation;
import org.eclipse.ltk.core.refactoring.Refactoring;
import org.eclipse.ltk.ui.refactoring.RefactoringWizard;
import org.eclipse.ltk.ui.refactoring.RefactoringWizardOpenOperation;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;
import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.dvt.ai.AIConstants.ProblemAutocorrect;
import ro.evvono.dvt.ai.AIConstants.SessionTarget;
import ro.evvono.dvt.ai.AIConstants.Settings;
import ro.evvono.dvt.ai.AIConstants.SnippetNames;
import ro.evvono.dvt.ai.build.incremental.AIIncrementalBuildManager;
import ro.evvono.dvt.ai.model.CodeSnippet;
import ro.evvono.dvt.ai.model.CodeSnippetList;
import ro.evvono.dvt.ai.model.Dependency;
import ro.evvono.dvt.ai.model.EditorPosition;
import ro.evvono.dvt.ai.model.FileEdit;
import ro.evvono.dvt.ai.model.MultiRootTree;
import ro.evvono.dvt.ai.model.OutlineResult;
import ro.evvono.dvt.ai.model.TreeElement;
import ro.evvono.dvt.ai.model.exceptions.AIExceptionData;
import ro.evvono.dvt.ai.model.exceptions.AIExceptionKind;
import ro.evvono.dvt.ai.model.exceptions.AIInternalErrorException;
import ro.evvono.dvt.ai.model.exceptions.AINoEditorException;
import ro.evvono.dvt.ai.model.exceptions.AINoSelectionException;
import ro.evvono.dvt.ai.model.exceptions.AIProtectException;
import ro.evvono.dvt.ai.model.exceptions.AISnippetExpansionFailureException;
import ro.evvono.dvt.ai.model.exceptions.AISymbolExpansionFailureException;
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
import ro.evvono.dvt.ai.model.responses.ApplyFileEditsResponse.ApplyFileEditsResult;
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
import ro.evvono.dvt.ai.tools.AITool;
import ro.evvono.dvt.ai.tools.AIToolsRegistry;
import ro.evvono.dvt.ai.tools.AIToolsRegistryCommon;
import ro.evvono.dvt.ai.ui.refactoring.DVTReplaceRefactoringFactory;
import ro.evvono.dvt.ai.ui.refactoring.ProblemAutocorrectRefactoringWizard;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.startup.core.DVTUiUtils;
import ro.evvono.dvt.symbolcollector.SymbolQueryKey;
import ro.evvono.dvt.symbolcollector.SymbolQueryUtils;
import ro.evvono.dvt.test.Objection;
import ro.evvono.dvt.test.ObjectionManager;
import ro.evvono.dvt.ui.compare.CompareInput;
import ro.evvono.dvt.ui.compare.FileCompareInputPart;
import ro.evvono.dvt.ui.compare.ICompareInputPart;
import ro.evvono.dvt.ui.compare.TextCompareInputPart;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.preferences.PrefConst;
import ro.evvono.dvt.ui.preferences.PreferenceUtils;
import ro.evvono.dvt.ui.refactor.replace.DVTReplaceRefactoring;
import ro.evvono.dvt.ui.utils.StringEditorUtils;
import ro.evvono.dvt.utils.BaseUtils;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.Utils;
import ro.evvono.dvt.wizards.specador.SpecadorPreviewListener;
import ro.evvono.edt.test.TestHelper;

/**
 * The enum holds no fields, so each call works only through its arguments and the singletons it
 * delegates to.
 */
public enum AIHostAPI {
	INSTANCE;
	
	/**
	 * System.getenv returns null for an unset variable, so the response then carries null instead
	 * of failing. Only an exception becomes the internal-error exception, such as the
	 * NullPointerException that getenv throws for a null name.
	 */
	public GetEnvVarResponse getEnvVar(BooleanSupplier isCanceled, GetEnvVarParams params) {
		try {
			return new GetEnvVarResponse(System.getenv(params.variable));
		} catch (Exception e) {
			throw new AIInternalErrorException(new AIExceptionData(AIExceptionKind.INTERNAL_ERROR.KIND, "Failed to get '" + params.variable + "' envvar!", 0));
		}
	}
	
	public void log(LogParams params) {
		// There is no cancel check and no result; the console write is the whole effect.
		AIUtils.getInstance().writeToAiConsole(params.target, params.message, params.severity, params.popup);
	}
	
	public LogWithActionsResponse logWithActions(BooleanSupplier isCanceled, LogWithActionsParams params) {
		String pressedButton = null;
		
		try {
			// If the call is interrupted or fails with an ExecutionException, the error is logged
			// and the response carries null, the value pressedButton had before the call.
			pressedButton = AIUtils.getInstance().writeToAiConsoleWithActions(params.target, params.message, params.severity, params.popup, params.actions);
		} catch (InterruptedException | ExecutionException e) {
			DVTLogger.INSTANCE.logError(e);
		}	
		
		return new LogWithActionsResponse(pressedButton);
	}
	
	public void executeCodeAction(ExecuteCodeActionHostParams params) {
		CodeActionExecutor.INSTANCE.executeCodeAction(params);
	}
	
	public ShowHostSessionResponse showSession(BooleanSupplier isCanceled, ShowHostSessionParams params) {
		var response = new ShowHostSessionResponse();
		// The live-preview target counts as started without any editor work. The ||
		// short-circuits, so startEditorSession runs only for other targets, and its false result
		// is the only way to get "ERROR".
		boolean sessionStarted = SessionTarget.SPECADOR_LIVE_PREVIEW.equals(params.hostTarget) ||
								 EditorManager.INSTANCE.startEditorSession(params);
		response.status = sessionStarted ? "OK" : "ERROR";
				
		return response;
	}
	
	public void frontPageChanged(FrontPageChangedParams params) {
		// Only the "Chat" and "History" pages move the conversation-displayed flag. Any other page
		// name leaves the flag unchanged, and a null page name throws at equals.
		if (params.getToFrontPage().equals("Chat")) {
			BooleanContextClauses.IS_CONVERSATION_DISPLAYED.updateValue(true);
		} else if (params.getToFrontPage().equals("History")) {
			BooleanContextClauses.IS_CONVERSATION_DISPLAYED.updateValue(false);
		}
	}
	
	public void showProtectedFileAccessNotification(BooleanSupplier isCanceled, ShowProtectedFileAccessParams params) {
		AIUtils.getInstance().showProtectedFileAccessNotification(params.fileName, params.protectFileLine);
	}
	
	public void focusChat() {
		ChatManager.INSTANCE.focusChat();
	}
	
	public GetProjectPathResponse getProjectPath(BooleanSupplier isCanceled) {
		// With no active project the response is null, not a response with an empty path.
		Path activeProjectPath = Utils.getActiveProjectPath();
		
		if (activeProjectPath == null) {
			return null;
		}
		
		return new GetProjectPathResponse(activeProjectPath.toString());
	}
	
	public GetFullPathResponse getFullPath(BooleanSupplier isCanceled, GetFullPathParams params) {
		Path filePath = null;
		
		// A name without the platform separator is taken as a bare file name and looked up with an
		// exact FILE query in the selected project. On Windows File.separator is a backslash, so
		// "src/top.sv" also counts as bare there, while on Linux the same string goes straight to
		// resolveFilePath.
		if (!params.fileNameOrPath.contains(File.separator)) {
			List<String> fullPaths = AISymbolSolver.INSTANCE.getFullPathsFromCompiledFileQuery(SymbolQueryKey.FILE.toString() + ":" + SymbolQueryUtils.makeExactPattern(params.fileNameOrPath), AIUtils.getInstance().getSelectedProject(), isCanceled);
			
			if (fullPaths != null && !fullPaths.isEmpty()) {
				// When several compiled files share the name, the first returned path wins. With
				// no hit, the bare name itself goes to resolveFilePath.
				filePath = AIUtils.getInstance().resolveFilePath(fullPaths.get(0));
			} else {
				filePath = AIUtils.getInstance().resolveFilePath(params.fileNameOrPath);
			}
		} else {
			filePath = AIUtils.getInstance().resolveFilePath(params.fileNameOrPath);
		}

		// A failed resolution returns null rather than throwing, unlike readFile.
		return filePath == null ? null : new GetFullPathResponse(filePath.toString());
	}
	
	public ReadFileResponse readFile(BooleanSupplier isCanceled, ReadFileParams params) {
		var response = new ReadFileResponse();
		Path filePath = null;
		
		try {
			// This is the same lookup as getFullPath: a bare name goes through the FILE query, the
			// first hit wins, and the raw name is the fallback.
			if (!params.fileNameOrPath.contains(File.separator)) {
				List<String> fullPaths = AISymbolSolver.INSTANCE.getFullPathsFromCompiledFileQuery(SymbolQueryKey.FILE.toString() + ":" + SymbolQueryUtils.makeExactPattern(params.fileNameOrPath), AIUtils.getInstance().getSelectedProject(), isCanceled);
				
				if (fullPaths != null && !fullPaths.isEmpty()) {
					filePath = AIUtils.getInstance().resolveFilePath(fullPaths.get(0));
				} else {
					filePath = AIUtils.getInstance().resolveFilePath(params.fileNameOrPath);
				}
			} else {
				filePath = AIUtils.getInstance().resolveFilePath(params.fileNameOrPath);
			}
			
			// A failed resolution is thrown here but lands in the catch below, which rethrows the
			// same message, so callers see one error either way.
			if (filePath == null) {
				throw new AIInternalErrorException(new AIExceptionData(AIExceptionKind.INTERNAL_ERROR.KIND, "Failed to read '" + params.fileNameOrPath + "' file!", 0));
			}
			
			byte[] bytes = Files.readAllBytes(filePath);
			// No charset is given, so the bytes are decoded with the platform default charset.
			response.content = new String(bytes);
			response.fullPath = filePath.toString();
		} catch (Exception e) {
			throw new AIInternalErrorException(new AIExceptionData(AIExceptionKind.INTERNAL_ERROR.KIND, "Failed to read '" + params.fileNameOrPath + "' file!", 0));
		}
		
		return response;
	}
	
	public WriteFileResponse writeFile(BooleanSupplier isCanceled, WriteFileParams params) {
		WriteFileResponse response = new WriteFileResponse();
		// The project is looked up before the try and shared by the bare-name query, the document
		// edit and the project-relative branch. If it is null, the relative branch throws inside
		// the try and ends in the generic error.
		IProject selectedProject = AIUtils.getInstance().getSelectedProject();

		try {
			// This is checked first, so a write with no content creates no lookup, directory or
			// file.
			if (params.content == null) {
				throw new AIInternalErrorException(new AIExceptionData(AIExceptionKind.INTERNAL_ERROR.KIND, "Failed to write '" + params.fileNameOrPath + "' file!",0));
			}
			
			String filePathOrName = params.fileNameOrPath;
			
			if (!filePathOrName.contains(File.separator)) {
				// Unlike readFile, a bare name with no hit is kept as it is. It then counts as a
				// relative path and is created at the project root, so an unknown "notes.txt"
				// becomes the project's notes.txt.
				List<String> fullPaths = AISymbolSolver.INSTANCE.getFullPathsFromCompiledFileQuery(SymbolQueryKey.FILE.toString() + ":" + SymbolQueryUtils.makeExactPattern(params.fileNameOrPath), selectedProject, isCanceled);

				if (fullPaths != null && !fullPaths.isEmpty()) {
					filePathOrName = fullPaths.get(0);
				}
			}
			
			// The path is built from the possibly replaced name, so a bare name found by the query
			// becomes an absolute path and takes the absolute branch below.
			Path filePath = Paths.get(filePathOrName);
			// A relative path names a file of the project
			Path fullFilePath = AIUtils.getInstance().resolveFilePath(filePathOrName);
			
			// If the file exists and writeInDocument is set, it is replaced through its document
			// as one edit covering all its lines. If no document is available or the edit does not
			// succeed, control falls through and the file is written directly below, so the
			// content is still written.
			if (fullFilePath != null && fullFilePath.toFile().exists() && params.writeInDocument) {
				ApplyFileEditsParams fileEditsParams = getFileEditsParamsFromWriteFileParams(fullFilePath.toString(), params.content, selectedProject);
				
				if (fileEditsParams != null) {
					ApplyFileEditsResponse fileEditResponse = applyEditsNoPreview(fileEditsParams, isCanceled);
					
					if (fileEditResponse.result == ApplyFileEditsResponse.ApplyFileEditsResult.SUCCESS) {
						response.fullPath = fullFilePath.toString();
						
						return response;
					}
				}
			}
			
			if (!filePath.isAbsolute()) {
				// The project file is addressed by the requested name, resolved against the
				// selected project.
				IFile projectFile = selectedProject.getFile(new org.eclipse.core.runtime.Path(params.fileNameOrPath));
				
				if (!projectFile.exists()) {
					IContainer parent = projectFile.getParent();
					
					// Only the immediate parent is created, and only when it is a folder; a parent
					// that is the project itself needs nothing. If a deeper ancestor is also
					// missing, IFolder.create throws and the write ends in the generic error.
					if (parent instanceof IFolder && !parent.exists()) {
						((IFolder)parent).create(true, true, null);
					}
					
					// The content is encoded with the platform default charset. With force set to
					// true, create overwrites a same-named file that exists on disk but is unknown
					// to the workspace.
					try (InputStream inputStream = new ByteArrayInputStream(params.content.getBytes())) { 
						projectFile.create(inputStream, true, null); 
					}	
				} else {
					try (InputStream inputStream = new ByteArrayInputStream(params.content.getBytes())) { 
						// With force and keepHistory both true, setContents writes even when the
						// workspace copy is out of sync with disk, and keeps the previous contents
						// in local history.
						projectFile.setContents(inputStream, true, true, null); 
					}	
				}
				
				// The reported path is the OS location of the project file, so callers get an
				// absolute path even for a relative request.
				response.fullPath = projectFile.getLocation().toOSString();
			} else {
				// The name is resolved again because Paths.get only parsed the string. A null
				// result means the absolute path could not be resolved.
				filePath = AIUtils.getInstance().resolveFilePath(filePathOrName);
				
				if (filePath == null) {
					throw new AIInternalErrorException(new AIExceptionData(AIExceptionKind.INTERNAL_ERROR.KIND, "Failed to write '" + params.fileNameOrPath + "' file!", 0));
				}

				Path parentDir = filePath.getParent();
				
				if (parentDir != null) {
					// createDirectories creates every missing ancestor and leaves existing ones
					// alone. A path with no parent, such as a root, skips this step.
					Files.createDirectories(parentDir);
				}

				// With no options, Files.write creates the file or truncates an existing one. The
				// content is encoded with the platform default charset.
				Files.write(filePath, params.content.getBytes());
				// Written past the workspace API: refresh it there, so that editors and builds see it.
				for (IFile file : ResourcesPlugin.getWorkspace().getRoot().findFilesForLocationURI(filePath.toUri())) {
					file.refreshLocal(IResource.DEPTH_ZERO, null);
				}
				response.fullPath = filePath.toString();
			}
		} catch (Exception e) {
			// Every failure gets the same generic message, including the null-content and
			// resolution errors thrown above.
			throw new AIInternalErrorException(new AIExceptionData(AIExceptionKind.INTERNAL_ERROR.KIND, "Failed to write '" + params.fileNameOrPath + "' file!", 0));
		}

		return response;
	}
	
	public OpenFileResponse openFile(BooleanSupplier isCanceled, OpenFileParams params) {
		OpenFileResponse response = new OpenFileResponse();

		try {
			// An in-memory editor opens only when both the content and a title prefix are given.
			// The title ends with the MD5 hash of the content in parentheses, so the same text
			// always gets the same title: prefix "Reply" gives "Reply (", then the hash, then ")".
			// success is set before the posted editor has actually opened.
			if (params.content != null && params.titlePrefix != null) {
				String editorTitle = params.titlePrefix + " (" + AIUtils.getInstance().getMd5Hash(params.content) + ")";
				
				PlatformUI.getWorkbench()
				.getDisplay()
				.asyncExec(() -> StringEditorUtils.INSTANCE.openString(editorTitle, params.content));
				
				response.success = true;
			}
			
			// The string editor and the file editor are independent, so a request may open both,
			// one or neither. A missing or unresolvable file just returns with whatever success
			// value the string editor set.
			if (params.filePath == null) {
				return response;
			}
			
			Path filePath = AIUtils.getInstance().resolveFilePath(params.filePath);
			
			if (filePath == null) {
				return response;
			}
			
			File file = filePath.toFile();
			
			if (file == null || !file.exists()) {
				return response;
			}
			
			if (params.lineNumber > 0) {
				int offset = 0;
				IDocument document = AIUtils.getInstance().getDocumentFromPath(AIUtils.getInstance().getSelectedProject(), filePath.toString());
				
				if (document != null) {
					try {
						offset = document.getLineOffset(params.lineNumber - 1);
					} catch (BadLocationException e) {
						DVTLogger.INSTANCE.logError(e);
					}
				}

				// When a line number is given, the platform's default text editor is forced
				// instead of the editor registered for the file type, which is used below.
				DVTFileUtils.getInstance().openEditorWithOffset(file, offset, 0, true, "org.eclipse.ui.DefaultTextEditor");
				response.success = true;
				
				return response;
			}
			
			DVTFileUtils.getInstance().openEditor(file, 0);
			response.success = true;
		} catch (Exception e) {
			// Failures are logged rather than thrown. The caller sees success false, or true if
			// the string editor had already been posted.
			DVTLogger.INSTANCE.logError(e);
		}

		return response;
	}
	
	public OpenDirectoryPickerResponse openDirectoryPicker(BooleanSupplier isCanceled, OpenDirectoryPickerParams params) {
		// In test mode the dialog is skipped and the test-mode response is returned.
		if (TestHelper.isTestMode()) {
			return AIUtils.getInstance().openDirectoryPickerTestMode();
		}
		
		String defaultDirPath = params.defaultDir;
		
		// Without a requested default directory the dialog starts in the active project. With
		// neither, it opens wherever SWT places it.
		if (defaultDirPath == null) {
			Path activeProjectPath = Utils.getActiveProjectPath();
			
			if (activeProjectPath != null) {
				defaultDirPath = activeProjectPath.toString();
			}
		}
		
		// defaultDirPath is reassigned above, but the lambda needs an effectively final variable,
		// so the value is copied. The one-element array carries the dialog result back out of the
		// lambda.
		String filterPath = defaultDirPath;
		String[] selectedDirectory = new String[1];
		
		// syncExec blocks this thread until the dialog closes, so the result is read only after
		// the user has chosen.
		Display.getDefault().syncExec(() -> {
			Shell activeShell = DVTUiUtils.getActiveWorkbenchShell();

			if (activeShell == null) {
				return;
			}
			
			DirectoryDialog dialog = new DirectoryDialog(activeShell);
			dialog.setText("Select folder");
			
			if (filterPath != null) {
				dialog.setFilterPath(filterPath);
			} 
			
			// DirectoryDialog.open returns null on cancel, so a null directory in the response
			// means either a cancel or no active shell.
			selectedDirectory[0] = dialog.open();
		});
		
		return new OpenDirectoryPickerResponse(selectedDirectory[0]);
	}
	
	public GetOpenFilesResponse getOpenFiles(BooleanSupplier isCanceled) {
		String activeEditorPath = AIUtils.getInstance().getActiveEditorFullPath();
		Set<String> openEditorsPaths = HotspotManager.getInstance().getOpenEditorsNormalizedPaths();
		
		// With no open editors the response is null, not an empty list.
		if (openEditorsPaths == null || openEditorsPaths.isEmpty()) {
			return null;
		}
		
		var response = new GetOpenFilesResponse();
		response.openFiles = new ArrayList<>();
		
		// Paths are listed in sorted string order. An entry is marked active only when its string
		// equals the active editor's full path exactly.
		openEditorsPaths.stream().sorted().forEach(openFilePath -> {
			response.openFiles.add(new GetOpenFilesResponse.UIOpenFile(openFilePath, openFilePath.equals(activeEditorPath)));
		});
		
		return response;
	}
	
	public CreateDirectoryResponse createDirectory(BooleanSupplier isCanceled, CreateDirectoryParams params) {
		CreateDirectoryResponse response = new CreateDirectoryResponse();
		
		try {
			Path dirPath = Paths.get(params.path);
			
			// A relative path is created as a project folder, with all missing ancestors, through
			// the workspace. An existing folder is left as it is.
			if (!dirPath.isAbsolute()) {
				IProject selectedProject = AIUtils.getInstance().getSelectedProject();
				IFolder folder = selectedProject.getFolder(new org.eclipse.core.runtime.Path(params.path));
				
				if (!folder.exists()) {
					AIUtils.getInstance().createFolderRecursively(folder);
				}
			} else {
				dirPath = AIUtils.getInstance().resolveFilePath(params.path);
				
				if (dirPath == null) {
					throw new AIInternalErrorException(new AIExceptionData(AIExceptionKind.INTERNAL_ERROR.KIND, "Failed to create '" + params.path + "' directory!", 0));
				}
				
				// createDirectories succeeds when the directory already exists, so repeating the
				// call is not an error.
				Files.createDirectories(dirPath);
				// As in writeFile: refreshed, so that the workspace shows it.
				for (IContainer container : ResourcesPlugin.getWorkspace().getRoot().findContainersForLocationURI(dirPath.toUri())) {
					container.refreshLocal(IResource.DEPTH_ZERO, null);
				}
			}
			
			response.success = true;
		} catch (Exception e) {
			// Every failure shares one generic message, including an unparsable path from
			// Paths.get and a null selected project in the relative branch.
			throw new AIInternalErrorException(new AIExceptionData(AIExceptionKind.INTERNAL_ERROR.KIND, "Failed to create '" + params.path + "' directory!", 0));
		}
		
		return response;
	}
	
	public Void startListeningForIncrementals(BooleanSupplier isCanceled) {
		AIIncrementalBuildManager.INSTANCE.startListening();
		
		return null;
	}
	
	public Void openFileEditDiff(BooleanSupplier isCanceled, OpenFileEditDiffParams params) {
		ICompareInputPart[] inputParts = new ICompareInputPart[2];
		// The extension taken from the file name sets the content type of both text sides.
		String fileName = Utils.getFileName(params.filePath);
		String contentType = BaseUtils.getFileExtension(fileName);
		
		// Left side of diff
		if (!params.readOnly) {
			// If the diff is not read-only and the workspace file is found, the left side is the
			// live file. It then shows the file's current contents, not newContent, and can be
			// edited in the compare editor.
			IFile iFile = DVTFileUtils.getInstance().findProjectFile(AIUtils.getInstance().getSelectedProject(), params.filePath);
			
			if (iFile != null) {
				inputParts[0] = new FileCompareInputPart(iFile);
			}
		}
		
		// Otherwise the left side is newContent as text. The "(after edit)" and "(before edit)"
		// suffixes are added only when the diff comes from a tool's edit-diff button.
		if (inputParts[0] == null) {
			inputParts[0] = new TextCompareInputPart(contentType, params.newContent, fileName + (params.fromToolEditDiffButton ? " (after edit)" : ""));
		}
		
		// Right side of diff
		inputParts[1] = new TextCompareInputPart(contentType, params.oldContent, fileName + (params.fromToolEditDiffButton ? " (before edit)" : ""));
		
		// The compare input and editor are created on the display thread, and syncExec returns
		// only after the editor has been opened.
		Display.getDefault().syncExec(() -> {
			CompareInput compareInput = new CompareInput(inputParts[0], inputParts[1], params.diffTitle);
			CompareUI.openCompareEditor(compareInput);
		});
		
		return null;
	}
	
	public IsFileProtectedResponse isFileProtected(BooleanSupplier isCanceled, IsFileProtectedParams params) {
		try {
			IProject iProject = AIUtils.getInstance().getSelectedProject();
			String fullPath = AIPathUtils.INSTANCE.getAbsolutePathFromFileNameOrPath(params.fileNameOrPath, iProject, isCanceled);

			// A path that cannot be resolved gives a null response rather than a verdict.
			if (fullPath == null) {
				return null;
			}
			
			return new IsFileProtectedResponse(AIProtectManager.INSTANCE.isFileProtected(fullPath, iProject));
		} catch (AIProtectException e) {
			return new IsFileProtectedResponse(true);
		}
	}
	
	public GetProjectEnvResponse getProjectEnv(BooleanSupplier isCanceled) {
		// The response always carries a null environment.
		return new GetProjectEnvResponse(null);
	}
	
	public WaitForIncrementalResponse waitForIncremental(BooleanSupplier isCanceled, WaitForIncrementalParams params) {
		// This blocks in the build manager with two timeouts, one for a build without lint and one
		// with lint, and passes the cancel check on.
		return new WaitForIncrementalResponse(
				AIIncrementalBuildManager.INSTANCE.waitForIncremental(
						params.filePath, params.noLintTimeoutMillis, params.withLintTimeoutMillis, isCanceled));
	}
	
	public ApplyFileEditsResponse applyFileEdits(BooleanSupplier isCanceled, ApplyFileEditsParams params) {
		// Without preview, the edits are applied at once. With preview, edits confined to one file
		// are applied and then shown in a compare editor; all other edits go through the preview
		// wizard, where the user accepts or cancels.
		if (!params.showPreview) {
			return applyEditsNoPreview(params, isCanceled);
		}
		
		var factory = new DVTReplaceRefactoringFactory(params, "Problem Auto-correct", "Problem Auto-correct Changes");
		
		if (factory.refactoringPerformsSingleFileEdits()) {
			return applyEditsEditorSessionStrategy(factory, isCanceled);
		} else {
			return applyEditsRefactorPreviewStrategy(factory.createDVTReplaceRefactoring(), isCanceled);
		}
	}
	
	public InsertCommitMessageResponse insertCommitMessage(BooleanSupplier isCanceled, InsertCommitMessageParams params) {
		// The commit message and the cancel check go to the Git manager, and its response is
		// returned unchanged.
		return GitManager.INSTANCE.insertCommitMessage(isCanceled, params.commitMessage);
	}
	
	/*
	 * Auxiliary methods
	 */
	private ApplyFileEditsParams getFileEditsParamsFromWriteFileParams(String fullPath, String newContent, IProject project) {
		IDocument document = AIUtils.getInstance().getDocumentFromPath(project, fullPath);
		
		if (document == null) {
			return null;
		}
		
		FileEdit fileEdit = new FileEdit(fullPath, 1, document.getNumberOfLines(), newContent);
		
		return new ApplyFileEditsParams(Arrays.asList(fileEdit), false);
	}
	
	private ApplyFileEditsResponse applyEditsNoPreview(ApplyFileEditsParams params, BooleanSupplier isCanceled) {
		// Both writeFile and non-preview edits come through here, and the refactoring titles name
		// the edit-file tool.
		DVTReplaceRefactoringFactory factory = new DVTReplaceRefactoringFactory(params, "Edit File tool", "Edit File tool Changes");
		DVTReplaceRefactoring refactoring = factory.createDVTReplaceRefactoring();
		var op = new PerformRefactoringOperation(refactoring, CheckConditionsOperation.ALL_CONDITIONS);
		
		// Cancellation is checked once, after the refactoring is built and before it runs. Once
		// run starts with a null monitor, it cannot be stopped.
		if (isCanceled.getAsBoolean()) {
			return new ApplyFileEditsResponse(ApplyFileEditsResult.CANCEL);
		}
		
		try {
			op.run(null);
			
			var status = op.getConditionStatus();
			// A fatal error from the condition checks maps to ERROR, as does a CoreException.
			// Statuses below fatal, including plain errors and warnings, still count as SUCCESS.
			if (status != null && status.hasFatalError()) {
				return new ApplyFileEditsResponse(ApplyFileEditsResult.ERROR);
			}
		} catch (CoreException e) {
			return new ApplyFileEditsResponse(ApplyFileEditsResult.ERROR);
		}
		
		return new ApplyFileEditsResponse(ApplyFileEditsResult.SUCCESS);
	}
	
	private ApplyFileEditsResponse applyEditsEditorSessionStrategy(DVTReplaceRefactoringFactory factory, BooleanSupplier isCanceled) {
		DVTReplaceRefactoring refactoring = factory.createDVTReplaceRefactoring();
		var op = new PerformRefactoringOperation(refactoring, CheckConditionsOperation.ALL_CONDITIONS);
		// The file comes from the factory's single-file changes. Its document text is captured
		// before the change runs, so the compare editor can show the file before and after.
		IFile file = refactoring.getFile(AIUtils.getInstance().getSelectedProject(), factory.getSingleFileChanges());
		IDocument document = AIUtils.getInstance().getDocumentFromFile(file);
		String initialContent = document.get();
		
		if (isCanceled.getAsBoolean()) {
			return new ApplyFileEditsResponse(ApplyFileEditsResult.CANCEL);
		}
		
		try {
			op.run(null);
			
			var status = op.getConditionStatus();
			if (status != null && status.hasFatalError()) {
				return new ApplyFileEditsResponse(ApplyFileEditsResult.ERROR);
			}
		} catch (CoreException e) {
			return new ApplyFileEditsResponse(ApplyFileEditsResult.ERROR);
		}
		
		// The compare editor is posted asynchronously, so SUCCESS returns without waiting for it.
		// Its left side is the live file after the edit and its right side is the captured
		// original.
		Display.getDefault().asyncExec(() -> {
			FileCompareInputPart left = new FileCompareInputPart(file);
			TextCompareInputPart right = new TextCompareInputPart(left.getType(), initialContent);
			CompareInput compareInput = new CompareInput(left, right);
			CompareUI.openCompareEditor(compareInput);
		});
		
		return new ApplyFileEditsResponse(ApplyFileEditsResult.SUCCESS);
	}
	
	private ApplyFileEditsResponse applyEditsRefactorPreviewStrategy(Refactoring refactoring, BooleanSupplier isCanceled) {
		RefactoringWizard wizard = new ProblemAutocorrectRefactoringWizard(refactoring);
		RefactoringWizardOpenOperation op = new RefactoringWizardOpenOperation(wizard);
		
		if (isCanceled.getAsBoolean()) {
			return new ApplyFileEditsResponse(ApplyFileEditsResult.CANCEL);
		}
		
		// The result starts as ERROR, so a missing workbench window, which makes the lambda return
		// early, reports ERROR. The AtomicReference is only a holder the lambda can write to.
		AtomicReference<ApplyFileEditsResult> result = new AtomicReference<>();
		result.set(ApplyFileEditsResult.ERROR);
		
		IWorkbench workbench = PlatformUI.getWorkbench();
		workbench.getDisplay().syncExec(() -> {
			IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
			
			if (window == null) {
				return;
			}
			
			try {
				// The progress indicator is stopped before the modal wizard opens. op.run blocks
				// until the wizard closes.
				stopProgressIndicator();
				int status = op.run(window.getShell(), ProblemAutocorrect.PROBLEM_AUTOCORRECT_DIALOG_TITLE);
				
				// OK maps to SUCCESS and CANCEL to CANCEL. A failed initial condition check, and
				// any other status, maps to ERROR.
				switch (status) {
				case IDialogConstants.OK_ID:
					result.set(ApplyFileEditsResult.SUCCESS);
					break;
				case IDialogConstants.CANCEL_ID:
					result.set(ApplyFileEditsResult.CANCEL);
					break;
				case RefactoringWizardOpenOperation.INITIAL_CONDITION_CHECKING_FAILED:
					result.set(ApplyFileEditsResult.ERROR);
					break;
				default:
					result.set(ApplyFileEditsResult.ERROR);
				}
			} catch (InterruptedException e) {
				result.set(ApplyFileEditsResult.CANCEL);
				return;
			}
		});
		
		// syncExec has already returned here, so the value read is the one the lambda set.
		return new ApplyFileEditsResponse(result.get());
	}
	
	public GetMCPToolsResponse getMCPTools(BooleanSupplier isCanceled) {
		// The listing asks the registry with false, while the invoke and prepare lookups below ask
		// with true.
		return new GetMCPToolsResponse(AIToolsRegistry.getTools(false).stream()
				.map(t -> AIToolsRegistryCommon.convertTool(t))
				.toList());
	}
	
	public InvokeToolResponse invokeToolAIAssistant(BooleanSupplier isCanceled, AIAssistantInvokeToolParams params) {
		// The first tool whose name exactly equals the requested name is used, and an unknown name
		// yields a null response rather than an error. This path passes null for the progress
		// token and connector pid, which invokeToolMCP supplies.
		AITool tool = AIToolsRegistry.getTools(true).stream()
												   .filter(t -> t.getName().equals(params.getToolName()))
												   .findFirst()
												   .orElse(null);
		
		if (tool == null) {
			return null;
		}
		
		return new InvokeToolResponse(tool.validateInputAndInvoke(isCanceled, params.getInput(), null, null));
	}
	
	public PrepareInvokeToolResponse prepareInvokeTool(BooleanSupplier isCanceled, PrepareInvokeToolParams params) {
		AITool tool = AIToolsRegistry.getTools(true).stream()
												   .filter(t -> t.getName().equals(params.getToolName()))
												   .findFirst()
												   .orElse(null);
		
		if (tool == null) {
			return null;
		}
		
		// The tool's own prepare response is returned without wrapping. An unknown tool name gives
		// null, as in the invoke methods.
		return tool.prepareInvoke(isCanceled, params.getInput());
	}
	
	public InvokeToolResponse invokeToolMCP(BooleanSupplier isCanceled, MCPInvokeToolParams params) {
		AITool tool = AIToolsRegistry.getTools(true).stream()
												   .filter(t -> t.getName().equals(params.getToolName()))
												   .findFirst()
												   .orElse(null);
		
		if (tool == null) {
			return null;
		}
		
		// This uses the same lookup as invokeToolAIAssistant, but hands the MCP progress token and
		// connector pid to the tool.
		return new InvokeToolResponse(tool.validateInputAndInvoke(isCanceled, params.getInput(), params.getProgressToken(), params.getConnectorPid()));
	}
	
	/*
	 * Solve Snippet Insight services
	 */
	
	public CodeSnippet solveSnippetSelected(BooleanSupplier isCanceled, SSSelectedParams params) {
		// Checks run in a fixed order. A prompt-expansion editor is answered by its own solver
		// before any file check; otherwise a file with a local location is required, then a
		// selection with a non-negative offset. A protected file only triggers the access
		// notification, and the snippet is still produced.
		IEditorPart activeEditor = DVTUiUtils.getActivePage().getActiveEditor();
		
		if (AIUtils.getInstance().isPromptExpansionEditor(activeEditor)) {
			return AISnippetSolver.getInstance().solveSnippetSelectedInsidePromptExpansionEditor((ITextEditor)activeEditor, params.selectionType, params.indicateCursorPosition);
		}
		
		IFile editorFile = DVTFileUtils.getInstance().getEditorFile(activeEditor);
		
		if (editorFile == null) {
			throw new AINoEditorException(new AIExceptionData(AIExceptionKind.NO_EDITOR_FOUND.KIND, AIExceptionKind.NO_EDITOR_FOUND.MESSAGE, 0));
		}
		
		IPath iPath = editorFile.getLocation();
		
		if (iPath == null) {
			throw new AINoEditorException(new AIExceptionData(AIExceptionKind.NO_EDITOR_FOUND.KIND, AIExceptionKind.NO_EDITOR_FOUND.MESSAGE, 0));
		}
		
		String filePath = iPath.toOSString();
		int protectFileLine = AIProtectManager.INSTANCE.getProtectLineNumber(filePath, editorFile.getProject());
				
		// Only a positive protect line number triggers the notification.
		if (protectFileLine > 0) {
			AIUtils.getInstance().onDidAccessProtectedFile(iPath.toOSString(), protectFileLine);
		}
		
		ITextSelection textSelection = AIUtils.getInstance().getTextSelectionFromActiveEditor(activeEditor);
		
		if (textSelection == null || textSelection.getOffset() < 0) {
			throw new AINoSelectionException(new AIExceptionData(AIExceptionKind.NO_ELEMENT_SELECTED.KIND, AIExceptionKind.NO_ELEMENT_SELECTED.MESSAGE, 0));
		}
		
		switch (params.selectionType) {
			case FILE: {
				// A whole-file snippet carries line bounds -1 and -1 and the project-relative
				// path. With the cursor option set, the marked editor content replaces the file
				// text only when it could be built.
				String fileContent = DVTFileUtils.getInstance().readFileContent(editorFile);
				
				if (params.indicateCursorPosition) {
					String fileContentWithCursorPositionMarked = AIUtils.getInstance().getEditorContentWithCursorPosition(activeEditor, textSelection);
					
					if (fileContentWithCursorPositionMarked != null) {
						fileContent = fileContentWithCursorPositionMarked;
					}
				}
				
				return new CodeSnippet(fileContent, AIPathUtils.INSTANCE.makePathRelativeToProject(filePath, editorFile.getProject()), -1, -1);
			}
			case CODE: {
				String selectedCode = textSelection.getText();
				
				if (params.indicateCursorPosition) {
					selectedCode = AIUtils.getInstance().addCursorIndicatorToSelection(selectedCode, activeEditor);
				}
				
				return new CodeSnippet(selectedCode, AIPathUtils.INSTANCE.makePathRelativeToProject(filePath, editorFile.getProject()), textSelection.getStartLine() + 1, textSelection.getEndLine() + 1);
			}
			case PACKAGE:
			case MODULE:
			case ARCHITECTURE:
			case ENTITY:
			case CLASS:
			case CONFIGURATION:
			case INTERFACE:
			case ACTION_BLOCK:
			case PORT_LIST:
			case ELEMENT:
			case CONTAINER:
			case UNIT:
			case STRUCT:
			case METHOD: {
				EditorPosition editorPosition = new EditorPosition(editorFile, textSelection.getOffset());
				// Structural kinds are solved from the selection's start offset. The editor is
				// passed only when it is a DVTEditor, otherwise null, and a null result becomes an
				// expansion failure naming the selected snippet.
				CodeSnippet result = AISnippetSolver.getInstance().solveSnippetSelected(editorPosition, params.selectionType, params.indicateCursorPosition, activeEditor instanceof DVTEditor ? (DVTEditor)activeEditor : null, isCanceled);
				
				if (result == null) {
					throw new AISnippetExpansionFailureException(new AIExceptionData(AIExceptionKind.SNIPPET_EXPANSION_FAILURE.KIND, String.format(AIExceptionKind.SNIPPET_EXPANSION_FAILURE.MESSAGE, SnippetNames.SELECTED), 1));
		    	}
				
				return result;
			}
		}
		
		// This is reached only for selection types the switch does not list. A null selectionType
		// would already have thrown at the enum switch.
		return null;
	}
		
	public CodeSnippetList solveSnippetExamplesOf(BooleanSupplier isCanceled, SSExamplesOfParams params) {
		CodeSnippetList response = new CodeSnippetList();
		// Examples of the type are searched across the selected project, capped at the requested
		// maximum. A null or empty result becomes an expansion failure.
		List<CodeSnippet> results = AISnippetSolver.getInstance().solveSnippetExamplesOf(params.getType(), 
				params.getMaxNumberOfExamples(), AIUtils.getInstance().getSelectedProject(), isCanceled);
		
		if (results == null || results.isEmpty()) {
			throw new AISnippetExpansionFailureException(new AIExceptionData(AIExceptionKind.SNIPPET_EXPANSION_FAILURE.KIND, String.format(AIExceptionKind.SNIPPET_EXPANSION_FAILURE.MESSAGE, SnippetNames.EXAMPLES_OF), 1));
		}
		
		response.setCodeSnippets(results);
		
		return response;
	}
	
	public CodeSnippetList solveSnippetUsagesOf(BooleanSupplier isCanceled, SSUsagesOfParams params) {
		CodeSnippetList response = new CodeSnippetList();
		EditorPosition editorPosition = null;
		
		// A given symbol name wins: the editor is not consulted and editorPosition stays null.
		// Only without a name must there be a DVTEditor with a file and a selection, whose start
		// offset then locates the symbol.
		if (params.symbolName == null || params.symbolName.isEmpty()) {
			IEditorPart activeEditor = DVTUiUtils.getActivePage().getActiveEditor();
			
			if (!(activeEditor instanceof DVTEditor)) {
				throw new AINoEditorException(new AIExceptionData(AIExceptionKind.NO_EDITOR_FOUND.KIND, AIExceptionKind.NO_EDITOR_FOUND.MESSAGE, 0));
			}
			
			IFile editorFile = DVTFileUtils.getInstance().getEditorFile(activeEditor);
			
			if (editorFile == null) {
				throw new AINoEditorException(new AIExceptionData(AIExceptionKind.NO_EDITOR_FOUND.KIND, AIExceptionKind.NO_EDITOR_FOUND.MESSAGE, 0));
			}
			
			ITextSelection textSelection = AIUtils.getInstance().getTextSelectionFromActiveEditor(activeEditor);
			
			if (textSelection == null) {
				throw new AINoSelectionException(new AIExceptionData(AIExceptionKind.NO_ELEMENT_SELECTED.KIND, AIExceptionKind.NO_ELEMENT_SELECTED.MESSAGE, 0));
			}
			
			editorPosition = new EditorPosition(editorFile, textSelection.getOffset());
		}
		
		// maxNumberOfUsages and surroundingLines are passed to the solver unchanged, with no
		// bounds checked here.
		List<CodeSnippet> results = AISnippetSolver.getInstance().solveSnippetUsagesOf(params.symbolName, editorPosition,
				params.maxNumberOfUsages, params.surroundingLines, AIUtils.getInstance().getSelectedProject(), isCanceled);
		
		if (results == null || results.isEmpty()) {
			throw new AISnippetExpansionFailureException(new AIExceptionData(AIExceptionKind.SNIPPET_EXPANSION_FAILURE.KIND, String.format(AIExceptionKind.SNIPPET_EXPANSION_FAILURE.MESSAGE, SnippetNames.USAGES_OF), 1));
		}
		
		response.setCodeSnippets(results);
		
		return response;
	}
	
	public OutlineResult solveSnippetOutlineOfSelected(BooleanSupplier isCanceled, SSOutlineOfSelectedParams params) {
		IEditorPart activeEditor = DVTUiUtils.getActivePage().getActiveEditor();
		
		// This needs a DVTEditor whose parser path and path field are both set, then a selection,
		// then an editor file, checked in that order. Each missing piece throws before the solver
		// runs.
		if (!(activeEditor instanceof DVTEditor)) {
			throw new AINoEditorException(new AIExceptionData(AIExceptionKind.NO_EDITOR_FOUND.KIND, AIExceptionKind.NO_EDITOR_FOUND.MESSAGE, 0));
		}
		
		ParserPath parserPath = ((DVTEditor)activeEditor).getParserPath();
		
		if (parserPath == null || parserPath.path == null) {
			throw new AINoEditorException(new AIExceptionData(AIExceptionKind.NO_EDITOR_FOUND.KIND, AIExceptionKind.NO_EDITOR_FOUND.MESSAGE, 0));
		}
		
		ITextSelection textSelection = AIUtils.getInstance().getTextSelectionFromActiveEditor(activeEditor);
		
		if (textSelection == null) {
			throw new AINoSelectionException(new AIExceptionData(AIExceptionKind.NO_ELEMENT_SELECTED.KIND, AIExceptionKind.NO_ELEMENT_SELECTED.MESSAGE, 0));
		}
		
		IFile editorFile = DVTFileUtils.getInstance().getEditorFile(activeEditor);
		
		if (editorFile == null) {
			throw new AINoEditorException(new AIExceptionData(AIExceptionKind.NO_EDITOR_FOUND.KIND, AIExceptionKind.NO_EDITOR_FOUND.MESSAGE, 0));
		}
		
		EditorPosition editorPosition = new EditorPosition(editorFile, textSelection.getOffset());
		
		OutlineResult result = AISnippetSolver.getInstance().solveSnippetOutlineOfSelected(params.selectedType, editorPosition, isCanceled);

		if (result == null) {
			throw new AISnippetExpansionFailureException(new AIExceptionData(AIExceptionKind.SNIPPET_EXPANSION_FAILURE.KIND, String.format(AIExceptionKind.SNIPPET_EXPANSION_FAILURE.MESSAGE, SnippetNames.OUTLINE_OF), 1));
		}

		return result;
	}
	
	public SSSymbolOutlineResponse solveSnippetSymbolOutline(BooleanSupplier isCanceled, SSSymbolOutlineParams params) {
		var response = new SSSymbolOutlineResponse();
		// Outlines are searched by symbol name across the selected project. An empty result is
		// reported under the same outline-of snippet name the selected-outline method uses.
		List<OutlineResult> results = AISnippetSolver.getInstance().solveSnippetSymbolOutline(params.symbolName,
				AIUtils.getInstance().getSelectedProject(), isCanceled);
		
		if (results == null || results.isEmpty()) {
			throw new AISnippetExpansionFailureException(new AIExceptionData(AIExceptionKind.SNIPPET_EXPANSION_FAILURE.KIND, String.format(AIExceptionKind.SNIPPET_EXPANSION_FAILURE.MESSAGE, SnippetNames.OUTLINE_OF), 1));
		}
		
		response.results = results;
		
		return response;
	}
	
	public SSSymbolFilenameResponse solveSnippetSymbolFilename(BooleanSupplier isCanceled, SSSymbolFilenameParams params) {
		var response = new SSSymbolFilenameResponse();
		// This follows the symbol outline: it returns names of files holding the symbol, and an
		// empty result is reported as a filename-of failure.
		List<String> results = AISnippetSolver.getInstance().solveSnippetSymbolFilename(params.symbolName,
				AIUtils.getInstance().getSelectedProject(), isCanceled);
		
		if (results == null || results.isEmpty()) {
			throw new AISnippetExpansionFailureException(new AIExceptionData(AIExceptionKind.SNIPPET_EXPANSION_FAILURE.KIND, String.format(AIExceptionKind.SNIPPET_EXPANSION_FAILURE.MESSAGE, SnippetNames.FILENAME_OF), 1));
		}
		
		response.fileNames = results;
		
		return response;
	}
	
	public SSFilenameOfSelectedFileResonse solveSnippetFilenameOfSelectedFile(BooleanSupplier isCanceled) {
		var response = new SSFilenameOfSelectedFileResonse();
		IEditorPart activeEditor = DVTUiUtils.getActivePage().getActiveEditor();
		
		// Any editor with a file at a local location qualifies, unlike the methods that need a
		// DVTEditor.
		if (activeEditor == null) {
			throw new AINoEditorException(new AIExceptionData(AIExceptionKind.NO_EDITOR_FOUND.KIND, AIExceptionKind.NO_EDITOR_FOUND.MESSAGE, 0));
		}
		
		IFile editorFile = DVTFileUtils.getInstance().getEditorFile(activeEditor);
		
		if (editorFile == null) {
			throw new AINoEditorException(new AIExceptionData(AIExceptionKind.NO_EDITOR_FOUND.KIND, AIExceptionKind.NO_EDITOR_FOUND.MESSAGE, 0));
		}
		
		IPath iPath = editorFile.getLocation();
		
		if (iPath == null) {
			throw new AINoEditorException(new AIExceptionData(AIExceptionKind.NO_EDITOR_FOUND.KIND, AIExceptionKind.NO_EDITOR_FOUND.MESSAGE, 0));
		}
		
		// Only the last path element is returned, so a location "/w/p/src/top.sv" gives "top.sv".
		response.fileName = Paths.get(iPath.toOSString()).getFileName().toString();
		
		return response;
	}
	
	public SSLanguageResponse solveSnippetLanguage(BooleanSupplier isCanceled) {
		var response = new SSLanguageResponse();
		// When the active editor's language is known, it is the only answer. The project-wide list
		// is asked for only when it is not.
		String editorLanguage = AISnippetSolver.getInstance().getLanguageFromActiveEditor();
		
		if (editorLanguage != null) {
			// The list is wrapped in an ArrayList because Arrays.asList returns a fixed-size list.
			response.languages = new ArrayList<>(Arrays.asList(editorLanguage));
			
			return response;
		}
		
		List<String> languages = AISnippetSolver.getInstance().solveSnippetLanguage(AIUtils.getInstance().getSelectedProject(), isCanceled);
		
		if (languages == null || languages.isEmpty()) {
			throw new AISnippetExpansionFailureException(new AIExceptionData(AIExceptionKind.SNIPPET_EXPANSION_FAILURE.KIND, String.format(AIExceptionKind.SNIPPET_EXPANSION_FAILURE.MESSAGE, SnippetNames.LANGUAGE), 1));
		}
		
		response.languages = languages;
		
		return response;
	}
	
	public MultiRootTree solveSnippetDHVHContext(BooleanSupplier isCanceled, SSDHVHContextParams params) {
		MultiRootTree response = new MultiRootTree();
		IEditorPart activeEditor = DVTUiUtils.getActivePage().getActiveEditor();
		
		if (!(activeEditor instanceof DVTEditor)) {
			throw new AINoEditorException(new AIExceptionData(AIExceptionKind.NO_EDITOR_FOUND.KIND, AIExceptionKind.NO_EDITOR_FOUND.MESSAGE, 0));
		}
		
		// dhContext chooses between the design and verification hierarchy and also picks the
		// snippet name used in the error. The top and bottom expand levels are passed as given.
		List<TreeElement> result = AISnippetSolver.getInstance().solveSnippetDhVhContext((DVTEditor)activeEditor, params.dhContext, params.topExpandLevels, params.bottomExpandLevels, isCanceled);
		
		// Only null is a failure here. An empty list of roots comes back as an empty tree, unlike
		// the list-returning methods, which also reject empty results.
		if (result == null) {
			throw new AISnippetExpansionFailureException(new AIExceptionData(AIExceptionKind.SNIPPET_EXPANSION_FAILURE.KIND, String.format(AIExceptionKind.SNIPPET_EXPANSION_FAILURE.MESSAGE, params.dhContext ? SnippetNames.DESIGN_HIERARCHY : SnippetNames.VERIFICATION_HIERARCHY), 1));
		}
		
		response.setRoots(result);
		
		return response;
	}
	
	public CodeSnippetList solveSnippetEditorsHotspots(BooleanSupplier isCanceled, SSEditorsHotspotsParams params) {
		CodeSnippetList response = new CodeSnippetList();
		String excludedFilePath = null;
		
		// The active editor's path is excluded only on request; otherwise null means nothing is
		// excluded.
		if (params.excludeActiveEditor) {
			excludedFilePath = AIUtils.getInstance().getActiveEditorFullPath();
		}
		
		List<CodeSnippet> results = AISnippetSolver.getInstance().solveSnippetEditorsHotspots(params.maxNumberOfHotspots, params.onlyOpenEditors, excludedFilePath, isCanceled);
		
		if (results == null || results.isEmpty()) {
			// Following onlyOpenEditors, the error names either recent sections from open editors
			// or all recent sections.
			throw new AISnippetExpansionFailureException(new AIExceptionData(AIExceptionKind.SNIPPET_EXPANSION_FAILURE.KIND, String.format(AIExceptionKind.SNIPPET_EXPANSION_FAILURE.MESSAGE, params.onlyOpenEditors ? SnippetNames.RECENT_CODE_SECTIONS_FROM_OPEN_EDITORS : SnippetNames.RECENT_CODE_SECTIONS), 1));
		}
		
		response.setCodeSnippets(results);
		
		return response;
	}
	
	public SSProblemsFromSelectedResponse solveSnippetProblemsFromSelected(BooleanSupplier isCanceled, SSProblemsFromSelectedParams params) {
		IEditorPart activeEditor = DVTUiUtils.getActivePage().getActiveEditor();
		
		// Any text editor qualifies, not only a DVTEditor, and the cast below relies on this
		// check.
		if (!(activeEditor instanceof ITextEditor)) {
			throw new AINoEditorException(new AIExceptionData(AIExceptionKind.NO_EDITOR_FOUND.KIND, AIExceptionKind.NO_EDITOR_FOUND.MESSAGE, 0));
		}
		
		ITextSelection textSelection = AIUtils.getInstance().getTextSelectionFromActiveEditor(activeEditor);
		
		if (textSelection == null) {
			throw new AINoSelectionException(new AIExceptionData(AIExceptionKind.NO_ELEMENT_SELECTED.KIND, AIExceptionKind.NO_ELEMENT_SELECTED.MESSAGE, 0));
		}
		
		SSProblemsFromSelectedResponse result = AISnippetSolver.getInstance().solveSnippetProblemsFromSelected(params, (ITextEditor)activeEditor, textSelection, isCanceled);
		
		if (result == null) {
			throw new AISnippetExpansionFailureException(new AIExceptionData(AIExceptionKind.SNIPPET_EXPANSION_FAILURE.KIND, String.format(AIExceptionKind.SNIPPET_EXPANSION_FAILURE.MESSAGE, SnippetNames.PROBLEMS_FROM_SELECTED), 1));
		}
		
		return result;
	}
	
	public SSCodeBeforeAfterSelectionResponse solveSnippetCodeBeforeSelection(BooleanSupplier isCanceled, SSCodeBeforeAfterSelectionParams params) {
		IEditorPart activeEditor = DVTUiUtils.getActivePage().getActiveEditor();
		
		if (!(activeEditor instanceof ITextEditor)) {
			throw new AINoEditorException(new AIExceptionData(AIExceptionKind.NO_EDITOR_FOUND.KIND, AIExceptionKind.NO_EDITOR_FOUND.MESSAGE, 0));
		}
		
		ITextSelection textSelection = AIUtils.getInstance().getTextSelectionFromActiveEditor(activeEditor);
		
		if (textSelection == null) {
			throw new AINoSelectionException(new AIExceptionData(AIExceptionKind.NO_ELEMENT_SELECTED.KIND, AIExceptionKind.NO_ELEMENT_SELECTED.MESSAGE, 0));
		}
		
		// The checks match the problems method. The params, editor and selection go to the solver
		// without the cancel check.
		SSCodeBeforeAfterSelectionResponse result = AISnippetSolver.getInstance().solveSnippetCodeBeforeSelection(params, (ITextEditor)activeEditor, textSelection);
		
		if (result == null) {
			throw new AISnippetExpansionFailureException(new AIExceptionData(AIExceptionKind.SNIPPET_EXPANSION_FAILURE.KIND, String.format(AIExceptionKind.SNIPPET_EXPANSION_FAILURE.MESSAGE, SnippetNames.CODE_BEFORE_SELECTION), 1));
		}
		
		return result;
	}
	
	public SSClipboardResponse solveSnippetClipboard(BooleanSupplier isCanceled) {
		// The clipboard snippet is gated by its preference. When it is off, the failure uses the
		// clipboard-not-enabled kind instead of the plain expansion-failure kind.
		if (!PrefConst.getAIAClipboardPromptSnippet()) {
			throw new AISnippetExpansionFailureException(new AIExceptionData(AIExceptionKind.CLIPBOARD_NOT_ENABLED.KIND, String.format(AIExceptionKind.CLIPBOARD_NOT_ENABLED.MESSAGE, SnippetNames.CLIPBOARD), 1));
		}
		
		String clipboardContent = Utils.pasteFromClipboard();
		
		// The clipboard text is returned as read, with no emptiness check.
		return new SSClipboardResponse(clipboardContent);
	}
	
	public SSCodeBeforeAfterSelectionResponse solveSnippetCodeAfterSelection(BooleanSupplier isCanceled, SSCodeBeforeAfterSelectionParams params) {
		IEditorPart activeEditor = DVTUiUtils.getActivePage().getActiveEditor();
		
		if (!(activeEditor instanceof ITextEditor)) {
			throw new AINoEditorException(new AIExceptionData(AIExceptionKind.NO_EDITOR_FOUND.KIND, AIExceptionKind.NO_EDITOR_FOUND.MESSAGE, 0));
		}
		
		ITextSelection textSelection = AIUtils.getInstance().getTextSelectionFromActiveEditor(activeEditor);
		
		if (textSelection == null) {
			throw new AINoSelectionException(new AIExceptionData(AIExceptionKind.NO_ELEMENT_SELECTED.KIND, AIExceptionKind.NO_ELEMENT_SELECTED.MESSAGE, 0));
		}
		
		// This mirrors solveSnippetCodeBeforeSelection, with the after-selection solver and error
		// name.
		SSCodeBeforeAfterSelectionResponse result = AISnippetSolver.getInstance().solveSnippetCodeAfterSelection(params, (ITextEditor)activeEditor, textSelection);
		
		if (result == null) {
			throw new AISnippetExpansionFailureException(new AIExceptionData(AIExceptionKind.SNIPPET_EXPANSION_FAILURE.KIND, String.format(AIExceptionKind.SNIPPET_EXPANSION_FAILURE.MESSAGE, SnippetNames.CODE_AFTER_SELECTION), 1));
		}
		
		return result;
	}
		
	public CodeSnippetList solveSnippetSymbol(BooleanSupplier isCanceled, SSSymbolParams params) {
		CodeSnippetList response = new CodeSnippetList();
		// maxNumberOfSymbols caps the solver result. A null or empty result is a symbol snippet
		// failure.
		List<CodeSnippet> results = AISnippetSolver.getInstance().solveSnippetSymbol(params.symbolQuery,
				params.maxNumberOfSymbols, AIUtils.getInstance().getSelectedProject(), isCanceled);
		
		if (results == null || results.isEmpty()) {
			throw new AISnippetExpansionFailureException(new AIExceptionData(AIExceptionKind.SNIPPET_EXPANSION_FAILURE.KIND, String.format(AIExceptionKind.SNIPPET_EXPANSION_FAILURE.MESSAGE, SnippetNames.SYMBOL), 1));
		}
		
		response.setCodeSnippets(results);
		
		return response;
	}
	
	public SSNameOfSelectedContainerResponse solveSnippetNameOfSelectedContainer(BooleanSupplier isCanceled) {
		IEditorPart activeEditor = DVTUiUtils.getActivePage().getActiveEditor();
		
		// A prompt-expansion editor is rejected outright, unlike solveSnippetSelected, which has a
		// dedicated solver for it.
		if (AIUtils.getInstance().isPromptExpansionEditor(activeEditor)) {
			throw new AINoEditorException(new AIExceptionData(AIExceptionKind.NO_EDITOR_FOUND.KIND, AIExceptionKind.NO_EDITOR_FOUND.MESSAGE, 0));
		}
		
		IFile editorFile = DVTFileUtils.getInstance().getEditorFile(activeEditor);
		
		if (editorFile == null) {
			throw new AINoEditorException(new AIExceptionData(AIExceptionKind.NO_EDITOR_FOUND.KIND, AIExceptionKind.NO_EDITOR_FOUND.MESSAGE, 0));
		}
		
		IPath iPath = editorFile.getLocation();
		
		if (iPath == null) {
			throw new AINoEditorException(new AIExceptionData(AIExceptionKind.NO_EDITOR_FOUND.KIND, AIExceptionKind.NO_EDITOR_FOUND.MESSAGE, 0));
		}
		
		ITextSelection textSelection = AIUtils.getInstance().getTextSelectionFromActiveEditor(activeEditor);
		
		if (textSelection == null) {
			throw new AINoSelectionException(new AIExceptionData(AIExceptionKind.NO_ELEMENT_SELECTED.KIND, AIExceptionKind.NO_ELEMENT_SELECTED.MESSAGE, 0));
		}
		
		// Only the selection's start offset is used, so a caret inside the container is enough.
		EditorPosition editorPosition = new EditorPosition(editorFile, textSelection.getOffset());
			
		String name = AISnippetSolver.getInstance().solveSnippetNameOfSelectedContainer(editorPosition, isCanceled);

		if (name == null) {
			throw new AISnippetExpansionFailureException(new AIExceptionData(AIExceptionKind.SNIPPET_EXPANSION_FAILURE.KIND, String.format(AIExceptionKind.SNIPPET_EXPANSION_FAILURE.MESSAGE, SnippetNames.NAME_OF_SELECTED_CONTAINER), 1));
		}
		
		return new SSNameOfSelectedContainerResponse(name);
	}
	
	public SSKindOfSelectedContainerResponse solveSnippetKindOfSelectedContainer(BooleanSupplier isCanceled) {
		IEditorPart activeEditor = DVTUiUtils.getActivePage().getActiveEditor();
		
		if (AIUtils.getInstance().isPromptExpansionEditor(activeEditor)) {
			throw new AINoEditorException(new AIExceptionData(AIExceptionKind.NO_EDITOR_FOUND.KIND, AIExceptionKind.NO_EDITOR_FOUND.MESSAGE, 0));
		}
		
		IFile editorFile = DVTFileUtils.getInstance().getEditorFile(activeEditor);
		
		if (editorFile == null) {
			throw new AINoEditorException(new AIExceptionData(AIExceptionKind.NO_EDITOR_FOUND.KIND, AIExceptionKind.NO_EDITOR_FOUND.MESSAGE, 0));
		}
		
		IPath iPath = editorFile.getLocation();
		
		if (iPath == null) {
			throw new AINoEditorException(new AIExceptionData(AIExceptionKind.NO_EDITOR_FOUND.KIND, AIExceptionKind.NO_EDITOR_FOUND.MESSAGE, 0));
		}
		
		ITextSelection textSelection = AIUtils.getInstance().getTextSelectionFromActiveEditor(activeEditor);
		
		if (textSelection == null) {
			throw new AINoSelectionException(new AIExceptionData(AIExceptionKind.NO_ELEMENT_SELECTED.KIND, AIExceptionKind.NO_ELEMENT_SELECTED.MESSAGE, 0));
		}
		
		EditorPosition editorPosition = new EditorPosition(editorFile, textSelection.getOffset());
			
		// The checks and position match the name method; this one asks for the container's kind.
		String type = AISnippetSolver.getInstance().solveSnippetKindOfSelectedContainer(editorPosition, isCanceled);

		if (type == null) {
			throw new AISnippetExpansionFailureException(new AIExceptionData(AIExceptionKind.SNIPPET_EXPANSION_FAILURE.KIND, String.format(AIExceptionKind.SNIPPET_EXPANSION_FAILURE.MESSAGE, SnippetNames.KIND_OF_SELECTED_CONTAINER), 1));
		}
		
		return new SSKindOfSelectedContainerResponse(type);
	}
		
	public SSDependenciesOfResponse solveSnippetDependenciesOfSelected(BooleanSupplier isCanceled, SSDependenciesOfSelectedParams params) {
		SSDependenciesOfResponse response = new SSDependenciesOfResponse();	
		IEditorPart activeEditor = DVTUiUtils.getActivePage().getActiveEditor();
		
		// A DVTEditor is required, and the selection is checked before the editor file.
		if (!(activeEditor instanceof DVTEditor)) {
			throw new AINoEditorException(new AIExceptionData(AIExceptionKind.NO_EDITOR_FOUND.KIND, AIExceptionKind.NO_EDITOR_FOUND.MESSAGE, 0));
		}
		
		ITextSelection textSelection = AIUtils.getInstance().getTextSelectionFromActiveEditor(activeEditor);
		
		if (textSelection == null) {
			throw new AINoSelectionException(new AIExceptionData(AIExceptionKind.NO_ELEMENT_SELECTED.KIND, AIExceptionKind.NO_ELEMENT_SELECTED.MESSAGE, 0));
		}
		
		IFile editorFile = DVTFileUtils.getInstance().getEditorFile(activeEditor);
		
		if (editorFile == null) {
			throw new AINoEditorException(new AIExceptionData(AIExceptionKind.NO_EDITOR_FOUND.KIND, AIExceptionKind.NO_EDITOR_FOUND.MESSAGE, 0));
		}
		
		EditorPosition editorPosition = new EditorPosition(editorFile, textSelection.getOffset());
		// The expansion strategy and the wrapping, separator and limit character counts are passed
		// on unchanged.
		List<Dependency> results = AISnippetSolver.getInstance().solveSnippetDependenciesOfSelected(editorPosition, 
				params.selectedType, params.expansionStrategy, params.wrappingCharCount, params.separatorCharCount, params.charCountLimit,
				isCanceled);
		
		if (results == null || results.isEmpty()) {
			throw new AISnippetExpansionFailureException(new AIExceptionData(AIExceptionKind.SNIPPET_EXPANSION_FAILURE.KIND, String.format(AIExceptionKind.SNIPPET_EXPANSION_FAILURE.MESSAGE, SnippetNames.DEPENDENCIES_OF), 1));
		}
		
		response.results = results;

		return response;
	}
	
	public SSDependenciesOfResponse solveSnippetDependenciesOfSymbol(BooleanSupplier isCanceled, SSDependenciesOfSymbolParams params) {
		SSDependenciesOfResponse response = new SSDependenciesOfResponse();
		// This matches the selected variant, except the symbol is named and looked up in the
		// selected project instead of being taken from the editor.
		List<Dependency> results = AISnippetSolver.getInstance().solveSnippetDependenciesOfSymbol(params.symbolName,
				params.expansionStrategy, params.wrappingCharCount, params.separatorCharCount, params.charCountLimit,
				AIUtils.getInstance().getSelectedProject(), isCanceled);
		
		if (results == null || results.isEmpty()) {
			throw new AISnippetExpansionFailureException(new AIExceptionData(AIExceptionKind.SNIPPET_EXPANSION_FAILURE.KIND, String.format(AIExceptionKind.SNIPPET_EXPANSION_FAILURE.MESSAGE, SnippetNames.DEPENDENCIES_OF), 1));
		}
		
		response.results = results;

		return response;
	}
		
	public CodeSnippetList solveSymbol(BooleanSupplier isCanceled, SolveSymbolParams params) {	
		// Integer.MAX_VALUE leaves the number of expansions uncapped. An empty result is a symbol
		// expansion failure that quotes the query.
		List<CodeSnippet> symbolExpansions = AISymbolSolver.INSTANCE.solveSymbol(params.symbolQuery, Integer.MAX_VALUE, AIUtils.getInstance().getSelectedProject(), isCanceled);
			
		if (symbolExpansions == null || symbolExpansions.isEmpty()) {
			throw new AISymbolExpansionFailureException(new AIExceptionData(AIExceptionKind.SYMBOL_EXPANSION_FAILURE.KIND, String.format(AIExceptionKind.SYMBOL_EXPANSION_FAILURE.MESSAGE, params.symbolQuery), 1));
		}
		
		return new CodeSnippetList(symbolExpansions);
	}
	
	public GetValidSymbolsResponse getValidSymbols(BooleanSupplier isCanceled, GetValidSymbolsParams params) {
		// There is no emptiness check: whatever the solver returns is wrapped as it is.
		return new GetValidSymbolsResponse(AISymbolSolver.INSTANCE.getValidSymbols(params.getSymbols(), AIUtils.getInstance().getSelectedProject(), isCanceled));
	}
	
	public GetSymbolLocationResponse getSymbolLocation(BooleanSupplier isCanceled, GetSymbolLocationParams params) {
		// A symbol that is not found is still passed on as the solver's result, and no failure is
		// thrown.
		GetSymbolLocationResponse.SymbolLocation symbolLocation = AISymbolSolver.INSTANCE.getSymbolLocation(params.getSimpleQuery(), AIUtils.getInstance().getSelectedProject(), isCanceled);
		
		return new GetSymbolLocationResponse(symbolLocation);
	}
	
	public GetSymbolsForAutocompleteResponse getSymbolsForAutocomplete(BooleanSupplier isCanceled, GetSymbolsForAutocompleteParams params) {
		GetSymbolsForAutocompleteResponse response = new GetSymbolsForAutocompleteResponse();
		
		// symbolNames is set to whatever the solver returns, without a check.
		response.symbolNames = AISymbolSolver.INSTANCE.getSymbolsForAutocomplete(params.symbolQuery, AIUtils.getInstance().getSelectedProject(), isCanceled);
		
		return response;
	}

	public Void modifySettingValue(BooleanSupplier isCanceled, ModifySettingValueParams params) {
		try {
			// This is a String switch, so a null settingId throws a NullPointerException, which
			// the catch turns into the setting failure. Values are cast to Boolean or String per
			// setting, and a value of the wrong type fails the same way. LANGUAGE_MODELS and
			// unknown IDs change nothing and return normally.
			switch (params.settingId) {
				case Settings.LANGUAGE_MODELS:
					// No-op
					break;
				case Settings.EDITOR_INSERT_UNMODIFIED_REPLY:
					PrefConst.setAIAEditorInsertUnmodifiedReply((Boolean)params.value);
					break;
				case Settings.SEND_KEY_PREFERENCE:
					// The send-key preference is stored as a ChatSendKeyPref built from the
					// string, and getSettingValue reads it back through getValue.
					PrefConst.setAIASendKeyPreference(ChatSendKeyPref.of((String)params.value));
					break;
				case Settings.CODE_COMPLETION:
					PrefConst.setAIAAccessProposalsInDefaultPage((Boolean)params.value);
					break;
				case Settings.ADD_GENERATED_CODE_WATERMARK:
					PrefConst.setAIAAddGeneratedCodeWatermark((Boolean)params.value);
					break;
				case Settings.CLIPBOARD_PROMPT_SNIPPET:
					PrefConst.setAIAClipboardPromptSnippet((Boolean)params.value);
					break;
				case Settings.TOOLTIP_MARKUP_LANGUAGE:
					PrefConst.setTooltipMarkupLanguage((String)params.value);
					break;
				default:
					break;
			}
		} catch (Exception e) {
			// The failure carries the setting-change kind and message, formatted with the setting
			// ID.
			throw new AISnippetExpansionFailureException(new AIExceptionData(AIExceptionKind.UNABLE_TO_CHANGE_SETTING_VALUE.KIND, String.format(AIExceptionKind.UNABLE_TO_CHANGE_SETTING_VALUE.MESSAGE, params.getSettingId()), 0));
		}
		
		return null;
	}
	
	public GetSettingValueResponse getSettingValue(BooleanSupplier isCanceled, GetSettingValueParams params) {
		GetSettingValueResponse response = new GetSettingValueResponse();
		
		// There is no try here, so a null settingId throws to the caller. LANGUAGE_MODELS always
		// reads as null, and any ID not listed is read from the preference store as a string, so
		// any stored key can be read although only the listed ones can be written.
		switch (params.settingId) {
			case Settings.LANGUAGE_MODELS:
				response.value = null;
				break;
			case Settings.EDITOR_INSERT_UNMODIFIED_REPLY:
				response.value = PrefConst.getAIAEditorInsertUnmodifiedReply();
				break;
			case Settings.SEND_KEY_PREFERENCE:
				response.value = PrefConst.getAIASendKeyPreference().getValue();
				break;
			case Settings.CODE_COMPLETION:
				response.value = PrefConst.getAIAAccessProposalsInDefaultPage();
				break;
			case Settings.ADD_GENERATED_CODE_WATERMARK:
				response.value = PrefConst.getAIAAddGeneratedCodeWatermark();
				break;
			case Settings.CLIPBOARD_PROMPT_SNIPPET:
				response.value = PrefConst.getAIAClipboardPromptSnippet();
				break;
			case Settings.TOOLTIP_MARKUP_LANGUAGE:
				response.value = PrefConst.getTooltipMarkupLanguage();
				break;
			default:
				response.value = PreferenceUtils.INSTANCE.getString(params.settingId);
		}
		
		return response;
	}
	
	public Void assistantMessageStart(BooleanSupplier isCanceled, AssistantMessageStartParams params) {			
		// Only the editor and live-preview targets are handled; any other target is ignored and
		// null is returned. The live-preview side receives the session and slot IDs only here, at
		// start.
		switch (params.sessionTarget) {
			case SessionTarget.EDITOR: {
				EditorManager.INSTANCE.assistantMessageStart(params);
				break;
			}
			case SessionTarget.SPECADOR_LIVE_PREVIEW: {
				SpecadorPreviewListener.INSTANCE.startCommentDescription(params.sessionId, params.slot.id);
				break;
			}
		}
		return null;
	}

	public Void assistantMessageStream(BooleanSupplier isCanceled, AssistantMessageStreamParams params) {		
		// Streamed content goes to the live preview without a session ID, while the editor side
		// receives the whole params object.
		switch (params.sessionTarget) {
			case SessionTarget.EDITOR: {		
				EditorManager.INSTANCE.assistantMessageStream(params);
				break;
			}
			case SessionTarget.SPECADOR_LIVE_PREVIEW: {
				SpecadorPreviewListener.INSTANCE.streamCommentDescription(params.content);
				break;
			}
		}
		
		return null;
	}
	
	public Void assistantMessageStop(BooleanSupplier isCanceled, AssistantMessageStopParams params) {
		// Stopping the live preview takes no arguments.
		switch (params.sessionTarget) {
			case SessionTarget.EDITOR: {
				EditorManager.INSTANCE.assistantMessageStop(params);
				break;
			}
			case SessionTarget.SPECADOR_LIVE_PREVIEW: {
				SpecadorPreviewListener.INSTANCE.stopCommentDescription();
				break;
			}
		}
		
		return null;
	}
	
	public void showCurrentModelInformation(ShowCurrentModelInfoParams params) {
		// The selection is posted with asyncExec, so the call returns before the model is
		// selected.
		PlatformUI.getWorkbench()
		.getDisplay()
		.asyncExec(() -> ModelsManager.INSTANCE.selectModel(params.modelInfo));
	}
	
	public ShowInputBoxResponse showInputBox(BooleanSupplier isCanceled, ShowInputBoxParams params) {
		ShowInputBoxResponse response = new ShowInputBoxResponse();
		IWorkbench workbench = PlatformUI.getWorkbench();
		
		// syncExec blocks until the dialog closes. Without a window or shell the response keeps a
		// null value, as it also does on cancel.
		workbench.getDisplay().syncExec(() -> {
			IWorkbenchWindow activeWorkbenchWindow = workbench.getActiveWorkbenchWindow();

			if (activeWorkbenchWindow == null) {
				return;
			}
			
			Shell shell = activeWorkbenchWindow.getShell();

			if (shell == null) {
				return;
			}

			var dialog = new InputDialog(shell, params.title, "", params.value, null); 
			// The objection is cleared before open, because open blocks until the dialog is
			// closed.
			ObjectionManager.getInstance().clear(Objection.AI_INPUT_DIALOG);
			
			if (dialog.open() == Window.OK) {
				response.value = dialog.getValue();
			}
		});
		
		return response;
	}
	
	public ShowDropdownPickerResponse showDropdownPicker(BooleanSupplier isCanceled, ShowDropdownPickerParams params) {
		// The label provider only defers to LabelProvider's default text, which is each element's
		// toString.
		var dialog = new ElementListSelectionDialog(DVTUiUtils.getActiveWorkbenchShell(), new LabelProvider() {
			@Override
			public String getText(Object element) {
				return super.getText(element);
			}
		});
		
		dialog.setElements(params.getItems().toArray());
		dialog.setMultipleSelection(params.canPickMany);
		dialog.setTitle(params.title);
		dialog.setHelpAvailable(false);
		
		// Only open runs on the display thread, and getResult is read after syncExec has returned.
		PlatformUI.getWorkbench().getDisplay().syncExec(() -> dialog.open());

		Object[] result = dialog.getResult();
		
		// A cancel or an empty pick gives an empty list rather than null.
		if (result == null || result.length == 0) {
			return new ShowDropdownPickerResponse(Collections.emptyList());
		}
		
		// Items are cast back to String, so every picked element must be a string.
		List<String> selectedItems = Arrays.stream(result)
									.map(obj -> (String)obj)
									.collect(Collectors.toList());
		
		return new ShowDropdownPickerResponse(selectedItems);
	}
	
	public CopilotModelsResponse copilotModels(BooleanSupplier isCanceled) {
		CopilotModelsResponse response = new CopilotModelsResponse();
		
		// The response always carries an empty model list.
		response.models = Collections.emptyList();
		
		return response;
	}
	
	public GetActiveEditorInfoResponse getActiveEditorInfo(BooleanSupplier isCanceled, GetActiveEditorInfoParams params) {
		// The session ID must name an existing session, and that session's own info object is
		// returned as the response.
		EditorSession editorSession = EditorManager.INSTANCE.getEditorSession(params.sessionId);
		
		return editorSession.getActiveEditorInfo();
	}
	
	public GetLanguageInfoResponse getLanguageInfo(BooleanSupplier isCanceled, GetLanguageInfoParams params) {
		// The response carries the single-line comment marker that the utilities return for the
		// language ID.
		return new GetLanguageInfoResponse(AIUtils.getInstance().getSingleLineCommentForLanguageId(params.langId));
	}
		
	public Void startProgressIndicator(BooleanSupplier isCanceled, StartProgressIndicatorParams params) {
		// This returns whatever the manager returns, typed as Void.
		return AIProgressIndicatorManager.INSTANCE.startProgressIndicator(params.message);
	}
	
	public void stopProgressIndicator() {
		// This method is public and is also called by the preview-wizard strategy before it opens
		// its dialog.
		AIProgressIndicatorManager.INSTANCE.stopProgressIndicator();
	}
	
	public Void updateAcknowledgmentState(BooleanSupplier isCanceled, UpdateAcknowledgmentStateParams params) {
		// AI is enabled only for the ACCEPTED state, compared by getValue. DECLINED and UNKNOWN
		// also show the disable message, while any other state only disables.
		BooleanContextClauses.IS_AI_ENABLED.updateValue(params.ack.getValue().equals(UpdateAcknowledgmentStateParams.AcknowledgmentState.ACCEPTED.getValue()));
		
		if (params.ack.getValue().equals(UpdateAcknowledgmentStateParams.AcknowledgmentState.DECLINED.getValue()) ||
			params.ack.getValue().equals(UpdateAcknowledgmentStateParams.AcknowledgmentState.UNKNOWN.getValue())) {
			ModelsManager.INSTANCE.showDisableMsg();
		}
		
		return null;
	}
	
}
