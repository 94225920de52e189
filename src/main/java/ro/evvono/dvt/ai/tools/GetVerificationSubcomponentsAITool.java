/*
 * Lists the instances placed directly under one verification component as "instance : type" text
 * lines, for a path of dot-separated instance names. The kind of verification top found for the
 * call's project picks the branch. A SystemVerilog class top is walked through the interpreter's
 * runtime component tree once XXVMBuilder has computed it, otherwise through the project's
 * registered xvm objects. An e-language top is walked through the children the E view contributor
 * reports. invoke hands computeVerificationSubcomponents to the inherited pagination, and helpers
 * signal an unresolved path with null, which leaves the list empty.
 */
package ro.evvono.dvt.ai.tools;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.NullProgressMonitor;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.ai.model.exceptions.AIExceptionData;
import ro.evvono.dvt.ai.model.exceptions.AIExceptionKind;
import ro.evvono.dvt.ai.model.exceptions.AIInternalErrorException;
import ro.evvono.dvt.ai.model.exceptions.AIToolErrorException;
import ro.evvono.dvt.ai.tools.annotations.ToolConfirmationMessage;
import ro.evvono.dvt.ai.tools.annotations.ToolDescription;
import ro.evvono.dvt.ai.tools.annotations.ToolDisplayName;
import ro.evvono.dvt.ai.tools.annotations.ToolInputSchema;
import ro.evvono.dvt.ai.tools.annotations.ToolName;
import ro.evvono.dvt.ai.tools.annotations.ToolNeedsConfirmation;
import ro.evvono.dvt.ai.tools.pagination.PaginatedResult;
import ro.evvono.dvt.interpreter.DVTXRunBuildPhaseUtils;
import ro.evvono.dvt.interpreter.IXXVMComponent;
import ro.evvono.dvt.interpreter.IXXVMObject;
import ro.evvono.dvt.model.reflection.IRfBreadcrumbElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.actions.history.HistoryItem;
import ro.evvono.dvt.ui.views.DVTViewContributors;
import ro.evvono.dvt.ui.views.lazy.views.verification.hierarchy.IVHViewContributor;
import ro.evvono.edt.base.model.reflection.RfProject;
import ro.evvono.edt.base.model.reflection.RfStruct;
import ro.evvono.edt.base.model.reflection.RfStructLayer;
import ro.evvono.edt.base.model.reflection.RfStructMember;
import ro.evvono.edt.base.model.reflection.views.EVHTopUnitContributor;
import ro.evvono.edt.model.reflection.views.EVHViewContributor;
import ro.evvono.vlogdt.interpreter.view.XXVMBuilder;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.views.RfVHUtils;
import ro.evvono.vlogdt.model.reflection.views.VHHistoryItem;
import ro.evvono.vlogdt.model.reflection.xvm.RfXvmFactory;
import ro.evvono.vlogdt.model.reflection.xvm.RfXvmObject;
import ro.evvono.vlogdt.model.reflection.xvm.RfXvmObjectInstance;

/**
 * Returns list of verification subcomponents.
 *
 */
@ToolName("dvt_get_verification_subcomponents")
@ToolDisplayName("Get Verification Subcomponents (DVT)")
@ToolDescription("""
		Retrieves all subcomponents of a specified UVM verification component.
		
		Verification subcomponents are UVM elements (e.g., drivers, monitors, etc.) that are instantiated inside the specified verification component.
		
		**When to use**
		
		Use this tool, along with the *dvt_get_verification_top* tool, to explore and understand the architecture of the UVM verification code of the working project.
		
		**Usage examples**
		
		* To list the subcomponents of the top component `test_top`, pass `test_top` as the `verification_component_path` argument.
		* To list the subcomponents of an instance `i_subc` inside `test_top`, pass `test_top.i_subc` as the `verification_component_path` argument.
		
		**Important**
		
		- Results are divided into pages for efficient navigation of large datasets, with pages being numbered starting from 1.
		- Each page includes metadata such as total elements, total pages, current page, and page size.
		- It is recommended to use subsequent tool calls to progress through a task, rather than asking the user to manually request the next page.
		
		**Output format**
		
		The tool returns a plain-text list where each line shows an instance name, a colon, and the class name of the instantiated component. Example:
		
		```
		i_class1 : class1
		i_class2 : class2
		```
		""")
@ToolConfirmationMessage("""
		This tool will retrieve all subcomponents of the given UVM verification component.\nDo you want to continue?
		""")
@ToolNeedsConfirmation(false)
@ToolInputSchema("""
		{
		  "type": "object",
		  "properties": {
		    "verification_component_path": {
		      "type": "string",
		      "description": "The hierarchical path of the verification component (starting from the verification top) whose subcomponents should be retrieved. This path is composed of subcomponents names separated by dots, starting from the verification top element, e.g., 'apb_gpio_simple_test.ve.apb_ss_cfg'."
		    },
		    "page": {
		      "type": "number",
		      "nullable": true,
		      "description": "The page number to request. Pages start at 1."
		    }
		  },
		  "required": ["verification_component_path"],
		  "additionalProperties": false
		}
		""")
public class GetVerificationSubcomponentsAITool extends PaginatedAITool {

	// Token cost assumed for one "name : type" line, reported to the base class through
	// getEstimatedResultTokensOnSingleEntry.
	private static final int ESTIMATED_RESULT_TOKENS_ON_SINGLE_ENTRY = 10;
	// Appended after each e-language line; SystemVerilog lines carry their newline inside the
	// format string instead.
	private static final String SUBCOMPONENTS_SEPARATOR = "\n";
	// A first path token containing this marks a package-qualified name that is not itself a
	// hierarchy level.
	private static final String PACKAGE_SEPARATOR = "::";

	// The schema marks verification_component_path as required; without it Gson's get returns null
	// and getAsString fails before any text is built.
	@Override
	public String getPreInvokeConfirmationMessage(BooleanSupplier isCanceled, JsonObject input) {
		return """
				This tool will retrieve all subcomponents of '%s'.
				Do you want to continue?
				""".formatted(input.get("verification_component_path").getAsString());
	}

	@Override
	public String getPreInvokeDisplayName(BooleanSupplier isCanceled, JsonObject input) {
		return "Get Verification Subcomponents - '%s'"
				.formatted(input.get("verification_component_path").getAsString());
	}

	// Supplier of the complete unpaged list, called by computePaginatedResult from invoke; each
	// result line already ends with a newline.
	protected List<String> computeVerificationSubcomponents(BooleanSupplier isCanceled, JsonObject input) {
		String verificationComponentPath = input.get("verification_component_path").getAsString();
		HistoryItem topHistoryItem = AIToolUtils.INSTANCE
				.getVHTop(AIToolUtils.INSTANCE.getToolCallProject(input));

		List<String> result = new ArrayList<>();

		// SystemVerilog top; a null from the helper means the top is not a class or the path did
		// not resolve.
		if(topHistoryItem instanceof VHHistoryItem) {
			List<String> svResult =
					getSubcomponentsSV((VHHistoryItem) topHistoryItem, verificationComponentPath);
			if(svResult != null) {
				result = svResult;
			}
		}

		// e-language top, a different class with the same simple name. It replaces result only on
		// a non-null answer, so an unknown top kind yields an empty list.
		if(topHistoryItem instanceof ro.evvono.edt.base.model.reflection.views.VHHistoryItem) {
			List<String> eLangResult =
					getSubcomponentsElang((ro.evvono.edt.base.model.reflection.views.VHHistoryItem) topHistoryItem,
						verificationComponentPath);
			if(eLangResult != null) {
				result = eLangResult;
			}
		}

		return result;
	}

	// Paging and page selection are left to the base class, which calls
	// computeVerificationSubcomponents as the supplier.
	@Override
	protected String invoke(BooleanSupplier isCanceled, JsonObject input) {

		PaginatedResult<String> result =
				computePaginatedResult(isCanceled, input, this::computeVerificationSubcomponents);

		// A bad path, an unknown top and a leaf component all reach this same message, because
		// each produces an empty list.
		if(result.getTotalElements() == 0) {
			return "Verification component does not have any subcomponents!";
		}

		return result.toString("Verification Subcomponents");
	}

	// Gets the subcomponents of the SV verification component with given path
	private List<String> getSubcomponentsSV(VHHistoryItem topHistoryItem, String verificationComponentPath) {
		IRfNamedElement topElement = topHistoryItem.getNamedElement();
		if(!(topElement instanceof RfClass)) {
			return null;
		}

		// The regex needs the escaped dot; "test_top.i_subc" splits into ["test_top", "i_subc"].
		String[] pathSegments = verificationComponentPath.split("\\.");
		IProject project = topHistoryItem.getProject();

		List<IRfBreadcrumbElement> segments = XXVMBuilder.INSTANCE.isComputed()
				? internalSearchInterpInstance(pathSegments)
				: internalSearchStaticInstance((RfClass) topElement, pathSegments, project);

		// Both an unresolved path (null) and a component without children (empty) map to null, so
		// the caller keeps its empty list.
		if(segments == null || segments.isEmpty()) {
			return null;
		}

		List<String> result = new ArrayList<>();
		for(IRfBreadcrumbElement xvmBase : segments) {
			// Static instances report the name of the xvm object they hold. Interpreter components
			// report their sanitized Verilog type without package qualification. Any other element
			// falls back to its own name.
			String className = xvmBase instanceof RfXvmObjectInstance
					? ((RfXvmObjectInstance) xvmBase).getObject().getName()
					: xvmBase instanceof IXXVMObject
							? ((IXXVMComponent) xvmBase).getSanitizedType(LanguageKind.VLOG, false)
							: xvmBase.getName();
			if(className == null) {
				continue;
			}

			String instanceName = xvmBase.getName();
			if(instanceName == null) {
				continue;
			}

			// For an instance "i_subc" of class "subc_class" this adds "i_subc : subc_class\n".
			result.add("%s : %s\n".formatted(instanceName, className));
		}

		return result;
	}

	// Gets the subcomponents of the E verification component with given path
	private List<String> getSubcomponentsElang(
			ro.evvono.edt.base.model.reflection.views.VHHistoryItem topHistoryItem,
			String verificationComponentPath) {
		// With no project the E model cannot be looked up, so the call fails as an internal error
		// rather than returning an empty answer.
		IProject iProject = topHistoryItem.getProject();
		if(iProject == null) {
			throw new AIInternalErrorException(
					new AIExceptionData(AIExceptionKind.INTERNAL_ERROR.KIND,
							"Failed to determine the current working project!", 0));
		}

		// Without a registered E contributor the children cannot be listed, so the e branch gives
		// no answer.
		EVHViewContributor contributor = getEContributor();
		if(contributor == null) {
			return null;
		}

		// The false argument is passed through to getRfSingleLangProject; anything other than an
		// RfProject ends the e branch with null.
		IRfSingleLangProject singleLangProject = RfMixedLangManager.getInstance()
				.getRfSingleLangProject(iProject, LanguageKind.E.NATURE_ID, false);
		if(!(singleLangProject instanceof RfProject)) {
			return null;
		}

		List<RfStruct> tops =
				EVHTopUnitContributor.INSTANCE.getAllTops((RfProject) singleLangProject);

		// Unlike a bad path, a project with no e tops is reported to the caller as a tool error.
		if(tops == null || tops.isEmpty()) {
			throw new AIToolErrorException(
					new AIExceptionData(AIExceptionKind.TOOL_CALL_ERROR.KIND,
							"Verification top is not set!", 0));
		}

		// Example:
		// test::e.i_module
		String[] tokens = verificationComponentPath.split("\\.");

		String topElementName = null;
		String remainingPath = null;

		// A first token containing "::" is skipped and the second token names the top. For
		// "p::x.top.a.b" the top is "top" and the remaining path starts at 4 + 3 + 2 = 9, giving
		// "a.b". The 2 covers the two dots. Alone, that first token is looked up as the top's name.
		if(tokens[0].contains(PACKAGE_SEPARATOR)) {// PACKAGE NAME
			// e.i_module
			topElementName = tokens.length > 1 ? tokens[1] : tokens[0];
			if(tokens.length > 2) {
				// i_module
				remainingPath = verificationComponentPath
						.substring(tokens[0].length() + tokens[1].length() + 2);
			}
		} else {
			// e.i_module
			topElementName = tokens[0];
			// For "top.a.b" the remaining path starts at 3 + 1 = 4, giving "a.b". A single token
			// leaves remainingPath null, so the top's own children are listed.
			if(tokens.length > 1) {
				// i_module
				remainingPath = verificationComponentPath.substring(tokens[0].length() + 1);
			}
		}

		RfStruct topStruct = null;
		// Names are compared exactly, and the first top with a matching name is used.
		for(RfStruct top : tops) {
			if(topElementName.equals(top.getName())) {
				// Found!
				topStruct = top;
				break;
			}
		}

		// A name that matches none of the tops gets the same message as having no tops at all.
		if(topStruct == null) {
			throw new AIToolErrorException(
					new AIExceptionData(AIExceptionKind.TOOL_CALL_ERROR.KIND,
							"Verification top is not set!", 0));
		}

		Object lastElementInPath = null;
		if(remainingPath == null) {
			// There is no remaining path, get the children of top
			lastElementInPath = topStruct;
		} else {
			// Returns null when any segment fails to match, and the next call then turns that null
			// into a null result.
			lastElementInPath =
					getLastElementInPathELang(topStruct, remainingPath, iProject, contributor);
		}

		return getAllChildrenFormattedELang(lastElementInPath, iProject, contributor);
	}
	
	
	/**
	 * Searches recursively instances of the interpreter model
	 *
	 * @param pathSegments
	 *            path segments for search
	 * @return breadcrumb result
	 */
	private List<IRfBreadcrumbElement> internalSearchInterpInstance(String[] pathSegments) {
		// An empty list here is treated by getSubcomponentsSV the same as a failed search.
		IXXVMComponent topComponent = XXVMBuilder.INSTANCE.getXVMRootComponent();
		if(topComponent == null) {
			return Collections.emptyList();
		}

		// When the root is a generic XVM root, named that way directly or through its class, the
		// test is one of its children, picked by segment 0. If no child matches, the root itself
		// stays the starting point.
		if(DVTXRunBuildPhaseUtils.XVM_ROOT.contains(topComponent.getName())
				|| DVTXRunBuildPhaseUtils.XVM_ROOT.contains(topComponent.getRfClass().getName())) {
			for(IXXVMComponent component : topComponent.getChildren()) {
				if(pathSegments[0].equals(component.getName())) {
					// found, skip for next level
					topComponent = component;
					break;
				}
			}
		}

		// Filled only at the last level, with the resolved component's children; intermediate
		// components are never added.
		List<IRfBreadcrumbElement> segments = new LinkedList<>();
		try {
			// The walk starts at index 1 because segment 0 has been consumed as the top; for a
			// one-segment path this returns the top's direct children.
			if(internalSearchInterpInstanceRecursively(topComponent, pathSegments, 1, segments)) {
				return segments;
			}
		} catch(Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}

		return null;
	}

	/**
	 * Recursive search for instance of the interpreter model
	 *
	 * @param parentComponent
	 *            parent component
	 * @param pathSegments
	 *            path to be searched
	 * @param segmentIdx
	 *            current position in path
	 * @param result
	 *            breadcrumb
	 * @return true if found, false otherwise
	 */
	private boolean internalSearchInterpInstanceRecursively(IXXVMComponent parentComponent,
			String[] pathSegments, int segmentIdx, List<IRfBreadcrumbElement> result) {
		// All segments consumed: parentComponent is the requested one. For "test_top.env", index 1
		// matches "env" and the call at index 2 adds env's children.
		if(segmentIdx >= pathSegments.length) {
			result.addAll(parentComponent.getChildren());
			return true;
		}

		List<IXXVMComponent> children = parentComponent.getChildren();
		// Checked before indexing pathSegments, so a leaf reached too early fails without
		// scanning.
		if(children == null || children.isEmpty()) {
			return false;
		}

		// The first child whose name equals the segment is followed, and the search does not
		// backtrack to later children with the same name.
		for(IXXVMComponent component : children) {
			if(pathSegments[segmentIdx].equals(component.getName())) {
				// found, skip for next level
				return internalSearchInterpInstanceRecursively(component, pathSegments,
						segmentIdx + 1, result);
			}
		}

		return false;
	}

	/**
	 * Searches for static instance of the interpreter model
	 *
	 * @param vhTop
	 *            verification hierarchy top
	 * @param pathSegments
	 *            path to be searched
	 * @param project
	 *            project
	 * @return breadcrumb
	 */
	private List<IRfBreadcrumbElement> internalSearchStaticInstance(RfClass vhTop,
			String[] pathSegments, IProject project) {
		// The top class's registered object is the root. Segment 0 is not compared with the class
		// name, so any first segment reaches the same top.
		RfXvmFactory xvmFactory = RfVHUtils.getXvmFactory(project);
		RfXvmObject topSegment = xvmFactory.getRegisteredObject(vhTop);

		List<IRfBreadcrumbElement> segments = new LinkedList<>();
		try {
			// Starting at index 1 mirrors the interpreter walk, and a null from here makes
			// getSubcomponentsSV return null.
			if(internalSearchStaticInstanceRecursively(xvmFactory, topSegment, pathSegments, 1,
					segments)) {
				return segments;
			}

		} catch(Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}

		return null;
	}

	/**
	 * Recursively search for static instance in the interpreter model
	 *
	 * @param xvmFactory
	 *            factory of the registered xvm objects
	 * @param parentSegment
	 *            parent segment
	 * @param pathSegments
	 *            path to be searched
	 * @param segmentIdx
	 *            current position in path
	 * @param result
	 *            breadcrumb
	 * @return true if found, false otherwise
	 */
	private boolean internalSearchStaticInstanceRecursively(RfXvmFactory xvmFactory,
			RfXvmObject parentSegment, String[] pathSegments, int segmentIdx,
			List<IRfBreadcrumbElement> result) {
		// At the last level the children come from the object passed in, not from a re-registered
		// one.
		if(segmentIdx >= pathSegments.length) {
			List<RfXvmObjectInstance> childInstances =
					RfXvmFactory.getChildInstances(parentSegment);
			result.addAll(childInstances);
			return true;
		}

		// Descending uses the factory's registered object for the parent's class, so child
		// instances are those recorded for that class.
		RfClass parentClass = parentSegment.getRfClass();
		parentSegment = xvmFactory.getRegisteredObject(parentClass);

		List<RfXvmObjectInstance> childInstances = RfXvmFactory.getChildInstances(parentSegment);
		for(RfXvmObjectInstance child : childInstances) {
			// The first instance with a matching name is followed through the xvm object it refers
			// to.
			if(pathSegments[segmentIdx].equals(child.getName())) {
				RfXvmObject object = child.getObject();
				return internalSearchStaticInstanceRecursively(xvmFactory, object, pathSegments,
						segmentIdx + 1, result);
			}
		}

		return false;
	}

	// Gets all the children of the given element and returns them formatted
	private List<String> getAllChildrenFormattedELang(Object parentElement, IProject iProject,
			EVHViewContributor contributor) {
		if(parentElement == null) {
			return null;
		}

		// All three flags are false and a fresh NullProgressMonitor is passed, so cancellation of
		// the tool call is not forwarded to this query.
		List<Object> children =
				contributor.getChildrenForElement(parentElement, null, false, false, false, iProject,
						new NullProgressMonitor());

		// No children maps to null, which leaves the tool's result empty and yields the
		// no-subcomponents message.
		if(children == null || children.isEmpty()) {
			return null;
		}

		List<String> result = new ArrayList<>();
		for(Object child : children) {
			// <name> : <type>
			String childString = child.toString();
			if(child instanceof RfStructMember) {
				var structMember = (RfStructMember) child;
				childString = structMember.getName();
				// Without a signature type name the line is just the member name.
				String associatedTypeName = structMember.getSignatureTypeName();
				if(associatedTypeName != null) {
					childString = childString + " : " + associatedTypeName;// name : type
				}
			} else if(child instanceof RfStructLayer) {
				// A layer's type is the name of the struct it belongs to, omitted when that struct
				// or its name is missing.
				var structLayer = (RfStructLayer) child;
				childString = structLayer.getName();
				var struct = structLayer.getStruct();
				if(struct != null && struct.getName() != null) {
					childString = childString + " : " + struct.getName();// name : type
				}
			}

			result.add(childString + SUBCOMPONENTS_SEPARATOR);
		}

		return result;
	}

	// Get the last element in the given path by traversing all the path's segments
	private Object getLastElementInPathELang(RfStruct topElement, String remainingPath,
			IProject iProject, EVHViewContributor contributor) {
		String[] pathComponents = remainingPath.split("\\.");

		Object currentElement = topElement;
		for(String pathComponent : pathComponents) {
			// Children are queried with the same flags as the final listing, so every level of the
			// path sees the entries that would be printed.
			List<Object> children =
					contributor.getChildrenForElement(currentElement, null, false, false, false,
							iProject, new NullProgressMonitor());
			// A null child list ends the walk; an empty one falls through and fails on the match
			// below.
			if(children == null) {
				return null;
			}

			currentElement = null;
			for(Object child : children) {
				// Layers are checked before general named elements; within one level the first
				// child whose name matches wins.
				if(child instanceof RfStructLayer) {
					var structLayer = (RfStructLayer) child;
					if(pathComponent.equals(structLayer.getName())) {
						currentElement = structLayer;
						break;
					}
				} else if(child instanceof IRfNamedElement) {
					var namedElement = (IRfNamedElement) child;
					if(pathComponent.equals(namedElement.getName())) {
						currentElement = namedElement;
						break;
					}
				}
			}

			// Leaving currentElement null here makes the method return null for the whole path.
			if(currentElement == null) {
				// One of the path's segments is invalid
				break;
			}
		}

		return currentElement;
	}

	// Get a contributor of type EVHViewContributor
	private EVHViewContributor getEContributor() {
		// Only the first EVHViewContributor among the registered verification hierarchy
		// contributors is used; the result is null when none is registered.
		List<IVHViewContributor> contributors =
				DVTViewContributors.getInstance().getAllInstanceOf(IVHViewContributor.class);
		if(contributors == null) {
			return null;
		}

		EVHViewContributor result = null;
		for(IVHViewContributor contributor : contributors) {
			if(contributor instanceof EVHViewContributor) {
				result = (EVHViewContributor) contributor;
				break;
			}
		}

		return result;
	}

	// Supplies the per-line token estimate to the paginating base class.
	@Override
	protected int getEstimatedResultTokensOnSingleEntry() {
		return ESTIMATED_RESULT_TOKENS_ON_SINGLE_ENTRY;
	}
}
