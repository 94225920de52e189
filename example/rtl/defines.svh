`ifndef DEFINES_SVH
`define DEFINES_SVH

`define DATA_WIDTH 8

`endif
