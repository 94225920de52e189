// Preloaded into the core by the UI tests (DVT_AI_NODE_OPTIONS=--require <this file>): the core's
// first run exits with 1 before the core starts and leaves the marker file, so the next run goes on.
'use strict';
const fs = require('fs');
const marker = process.env.DVT_AI_FAILED_ONCE_MARKER;
if (marker && !fs.existsSync(marker)) {
	fs.writeFileSync(marker, '');
	process.exit(1);
}
